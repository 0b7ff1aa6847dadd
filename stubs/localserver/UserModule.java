/*
 * Part of the replacement server (stands in for the app's backend): the "user" module —
 * login and logout, profile, password change and reset, phone and mail binding, user search and
 * the sign-in points (score, streak, rewards).
 */
package localserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class UserModule implements Module {
    /**
     * Points of a day's sign-in; every 7th day of a streak gives REWARD_WEEK instead.
     */
    static final int REWARD_DAY = 10;
    static final int REWARD_WEEK = 30;

    private final ServerState state;
    private final Random random = new Random();

    public UserModule(ServerState state) {
        this.state = state;
    }

    /**
     * Verification codes sent by mail: address -> code.
     */
    @SuppressWarnings("unchecked")
    Map<String, String> mailCodes() {
        Map<String, Object> data = state.moduleData("user");
        if (!data.containsKey("codes")) {
            data.put("codes", new HashMap<String, String>());
        }
        return (Map<String, String>) data.get("codes");
    }

    /**
     * The mails "sent": each {To, Code}, oldest first.
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> outbox() {
        Map<String, Object> data = state.moduleData("user");
        if (!data.containsKey("outbox")) {
            data.put("outbox", new ArrayList<Map<String, Object>>());
        }
        return (List<Map<String, Object>>) data.get("outbox");
    }

    /**
     * The rewards points can be exchanged for.
     */
    static List<Map<String, Object>> rewards() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        list.add(reward("r1", "Map marker style", 100));
        list.add(reward("r2", "Chat sticker pack", 200));
        return list;
    }

    private static Map<String, Object> reward(String id, String title, int need) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ChangeId", id);
        m.put("Title", title);
        m.put("ScoreNeed", need);
        m.put("ImgUrl", "");
        return m;
    }

    @Override
    public Object handle(String action, Request req) throws Exception {
        if ("login".equals(action)) {
            Account acc = state.findAccount(req.param("Account", ""));
            if (acc == null || acc.password == null || !acc.password.equals(req.param("Pwd", ""))) {
                throw Refusal.failure(-1, "Wrong account or password");
            }
            Map<String, Object> info = profile(acc);
            info.put("UID", acc.uid);
            info.put("Token", state.openSession(acc));
            return info;
        } else if ("logout".equals(action)) {
            if (req.token() != null) {
                state.closeSession(req.token());
            }
            return null;
        } else if ("info".equals(action)) {
            return profile(req.requireUser());
        } else if ("modify".equals(action)) {
            Account acc = req.requireUser();
            if (req.has("Name")) {
                acc.name = req.param("Name");
            }
            if (req.has("Tag")) {
                acc.tag = req.param("Tag");
            }
            if (req.has("BD")) {
                acc.bd = req.param("BD");
            }
            if (req.has("Sex")) {
                acc.sex = req.intParam("Sex", acc.sex);
            }
            return "";
        } else if ("modifyPwd".equals(action)) {
            Account acc = req.requireUser();
            if (acc.password == null || !acc.password.equals(req.param("OldPwd", ""))) {
                throw Refusal.failure(-1, "Wrong old password");
            }
            acc.password = checkedPassword(req.param("NewPwd", ""));
            return null;
        } else if ("resetPwd".equals(action)) {
            return resetPassword(req);
        } else if ("resetMail".equals(action)) {
            String mail = req.param("Mail", "");
            if (findBy(mail, false) == null) {
                throw Refusal.failure(-1, "No account uses this mail");
            }
            sendCode(mail);
            return null;
        } else if ("verifyMail".equals(action)) {
            String mail = req.param("Mail", "");
            if (mail.indexOf('@') < 1) {
                throw Refusal.failure(-1, "Invalid mail address");
            }
            sendCode(mail);
            return null;
        } else if ("exist".equals(action)) {
            String account = req.param("Account", "");
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("Exist", findBy(account, true) != null || findBy(account, false) != null ? 1 : 0);
            return m;
        } else if ("bindPhone".equals(action) || "bindMail".equals(action)) {
            return bind(req, "bindPhone".equals(action));
        } else if ("freq".equals(action)) {
            req.requireUser().props.put("Freq", req.intParam("Freq", 0));
            return null;
        } else if ("search".equals(action)) {
            return search(req);
        } else if ("sign".equals(action)) {
            return signIn(req.requireUser());
        } else if ("score".equals(action)) {
            Account acc = req.requireUser();
            return score(acc, 0, "");
        } else if ("changeList".equals(action)) {
            req.requireUser();
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("data", rewards());
            return m;
        } else if ("exchange".equals(action)) {
            return exchange(req.requireUser(), req.param("ChangeId", ""));
        }
        throw Refusal.unknown(action);
    }

    /**
     * Profile fields of getUserInfo (MeInfo) and of the login reply.
     */
    private Map<String, Object> profile(Account acc) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("WID", acc.wid);
        m.put("Name", acc.name);
        m.put("Tag", acc.tag);
        m.put("SIM", acc.sim);
        m.put("Mail", acc.mail);
        m.put("ImgID", acc.imgId);
        m.put("BD", acc.bd);
        m.put("Sex", acc.sex);
        m.put("VIP", VipModule.isVip(acc) ? 1 : 0);
        m.put("Tourist", acc.tourist ? 1 : 0);
        m.put("Freq", intProp(acc, "Freq"));
        return m;
    }

    private static int intProp(Account acc, String key) {
        Object v = acc.props.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    private static String checkedPassword(String pwd) throws Refusal {
        if (pwd.length() < 6 || pwd.length() > 16) {
            throw Refusal.failure(-2, "The password must have 6 to 16 characters");
        }
        return pwd;
    }

    /**
     * The account whose phone (isPhone) or mail is value, or null.
     */
    private Account findBy(String value, boolean isPhone) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        Account acc = state.findAccount(value);
        if (acc != null && (isPhone ? value.equals(acc.sim) : value.equalsIgnoreCase(acc.mail))) {
            return acc;
        }
        return null;
    }

    private void sendCode(String mail) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        mailCodes().put(mail, code);
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("To", mail);
        m.put("Code", code);
        outbox().add(m);
    }

    /**
     * Checks and uses up the mail's code.
     */
    private void checkCode(String mail, String code) throws Refusal {
        String expected = mailCodes().get(mail);
        if (expected == null || !expected.equals(code)) {
            throw Refusal.failure(-1, "Wrong verification code");
        }
        mailCodes().remove(mail);
    }

    /**
     * By phone (the SMS service has checked the code) or by mail with the mailed code.
     */
    private Object resetPassword(Request req) throws Exception {
        String phone = req.param("SIM", "");
        String mail = req.param("Mail", "");
        String pwd = checkedPassword(req.param("Pwd", ""));
        Account acc;
        if (!phone.isEmpty()) {
            acc = findBy(phone, true);
        } else {
            acc = findBy(mail, false);
            if (acc != null) {
                checkCode(mail, req.param("Code", ""));
            }
        }
        if (acc == null) {
            throw Refusal.failure(-1, "No account uses this phone or mail");
        }
        acc.password = pwd;
        return null;
    }

    /**
     * Binds a phone (checked by the SMS service) or a mail (with its code) to the logged-in
     * account and sets its password; a tourist account becomes a normal one.
     */
    private Object bind(Request req, boolean isPhone) throws Exception {
        Account acc = req.requireUser();
        String account = req.param("Account", "");
        String uid = req.param("UID", "");
        if (!uid.isEmpty() && !uid.equals(acc.uid)) {
            throw Refusal.failure(-1, "Not the logged-in account");
        }
        if (account.isEmpty()) {
            throw Refusal.failure(-1, isPhone ? "Invalid phone number" : "Invalid mail address");
        }
        Account owner = findBy(account, isPhone);
        if (owner != null && owner != acc) {
            throw Refusal.failure(-1, "Already bound to another account");
        }
        String pwd = checkedPassword(req.param("Pwd", ""));
        if (!isPhone) {
            checkCode(account, req.param("Code", ""));
            acc.mail = account;
        } else {
            acc.sim = account;
        }
        acc.password = pwd;
        acc.tourist = false;
        return null;
    }

    /**
     * Users found by UID, WID, phone or mail, shaped as members. Rel: 2 the user himself, 1 shares
     * a group with him, 0 a stranger (to invite).
     */
    private Object search(Request req) throws Exception {
        Account me = req.requireUser();
        Account found = state.findAccount(req.param("Key", ""));
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        if (found != null) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("UID", found.uid);
            m.put("WID", found.wid);
            m.put("Name", found.name);
            m.put("Tag", found.tag);
            m.put("ImgID", found.imgId);
            m.put("DType", found.dtype);
            m.put("IMEI", found.imei);
            m.put("VIP", VipModule.isVip(found) ? 1 : 0);
            int rel = 0;
            if (found == me) {
                rel = 2;
            } else {
                for (Group g : state.groupsOf(me.uid)) {
                    if (g.member(found.uid) != null) {
                        rel = 1;
                    }
                }
            }
            m.put("Rel", rel);
            data.add(m);
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("Data", data);
        return result;
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Score, current streak (0 when the last sign-in is older than yesterday), Add, Desc, SignDay.
     */
    private Map<String, Object> score(Account acc, int add, String desc) {
        Object signDay = acc.props.get("SignDay");
        boolean current = day(0).equals(signDay) || day(-1).equals(signDay);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Score", intProp(acc, "Score"));
        m.put("Contius", current ? intProp(acc, "Contius") : 0);
        m.put("Add", add);
        m.put("Desc", desc);
        m.put("SignDay", signDay == null ? "" : signDay);
        return m;
    }

    /**
     * Once a day: extends the streak (or starts a new one) and adds the day's points.
     */
    private Object signIn(Account acc) {
        String today = day(0);
        if (today.equals(acc.props.get("SignDay"))) {
            return score(acc, 0, "Already signed in today");
        }
        int streak = day(-1).equals(acc.props.get("SignDay")) ? intProp(acc, "Contius") + 1 : 1;
        int add = streak % 7 == 0 ? REWARD_WEEK : REWARD_DAY;
        acc.props.put("Contius", streak);
        acc.props.put("SignDay", today);
        acc.props.put("Score", intProp(acc, "Score") + add);
        return score(acc, add, "Signed in " + streak + " day(s) in a row");
    }

    @SuppressWarnings("unchecked")
    private Object exchange(Account acc, String changeId) throws Refusal {
        for (Map<String, Object> r : rewards()) {
            if (r.get("ChangeId").equals(changeId)) {
                int need = (Integer) r.get("ScoreNeed");
                int score = intProp(acc, "Score");
                if (score < need) {
                    throw Refusal.failure(-2, "Not enough points");
                }
                acc.props.put("Score", score - need);
                List<String> got = (List<String>) acc.props.get("Exchanged");
                if (got == null) {
                    got = new ArrayList<String>();
                    acc.props.put("Exchanged", got);
                }
                got.add(changeId);
                return score(acc, 0, "");
            }
        }
        throw Refusal.failure(-1, "No such reward");
    }
}

/*
 * Persists one chat message as a LitePal row: extending DataSupport maps each field to a column,
 * and ChatID carries a unique constraint. Instances are built empty, with only an id, or from the
 * long constructor, then filled or changed through plain setters. Every field is a boxed or
 * reference type, so any column left unset stays null rather than 0 or false, and callers must
 * check before unboxing.
 */
package com.alreza.locate.db.model;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class V3ChatMsg extends DataSupport {
    private Long id;
    /**
     * Unique column: the table cannot hold two messages with the same ChatID, so a second save
     * with a repeated ChatID fails at the database instead of adding a duplicate row.
     */
    @Column(unique = true)
    private String ChatID;
    private String UID;
    private String GID;
    private String Content;
    private Integer CType;
    private Long Time;
    /**
     * Boolean wrapper, so a message that was never marked has read == null, which is distinct from
     * false.
     */
    private Boolean read;
    private String Name;
    private Integer MType;
    private String ImgID;
    private String CImgID;
    private String imgLocPath;
    private String imgSmallLocPath;
    private String CAmrID;
    private String amrLocPath;
    private String chatFrom;
    private Integer sendType;
    private String chatTo;
    private Integer AmrLen;
    private byte[] file;
    private String User;
    /**
     * Only setClickRead assigns this, since no constructor takes it, so it starts as null on every
     * new instance.
     */
    private Boolean clickRead;

    public V3ChatMsg() {
    }

    /**
     * Sets only id, so every other field, ChatID included, stays null until a setter fills it.
     */
    public V3ChatMsg(Long id) {
        this.id = id;
    }

    /**
     * Copies each argument straight into its field without checking any of them, covering every
     * field except clickRead, which stays null. The file array is stored by reference, not copied.
     */
    public V3ChatMsg(Long id, String ChatID, String UID, String GID, String Content, Integer CType, Long Time, Boolean read, String Name, Integer MType, String ImgID, String CImgID, String imgLocPath, String imgSmallLocPath, String CAmrID, String amrLocPath, String chatFrom, Integer sendType, String chatTo, Integer AmrLen, byte[] file, String User) {
        this.id = id;
        this.ChatID = ChatID;
        this.UID = UID;
        this.GID = GID;
        this.Content = Content;
        this.CType = CType;
        this.Time = Time;
        this.read = read;
        this.Name = Name;
        this.MType = MType;
        this.ImgID = ImgID;
        this.CImgID = CImgID;
        this.imgLocPath = imgLocPath;
        this.imgSmallLocPath = imgSmallLocPath;
        this.CAmrID = CAmrID;
        this.amrLocPath = amrLocPath;
        this.chatFrom = chatFrom;
        this.sendType = sendType;
        this.chatTo = chatTo;
        this.AmrLen = AmrLen;
        this.file = file;
        this.User = User;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChatID() {
        return ChatID;
    }

    public void setChatID(String ChatID) {
        this.ChatID = ChatID;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getGID() {
        return GID;
    }

    public void setGID(String GID) {
        this.GID = GID;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public Integer getCType() {
        return CType;
    }

    public void setCType(Integer CType) {
        this.CType = CType;
    }

    public Long getTime() {
        return Time;
    }

    public void setTime(Long Time) {
        this.Time = Time;
    }

    /**
     * Returns the wrapper as stored, so unboxing a null result into a primitive boolean throws
     * NullPointerException.
     */
    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public Integer getMType() {
        return MType;
    }

    public void setMType(Integer MType) {
        this.MType = MType;
    }

    public String getImgID() {
        return ImgID;
    }

    public void setImgID(String ImgID) {
        this.ImgID = ImgID;
    }

    public String getCImgID() {
        return CImgID;
    }

    public void setCImgID(String CImgID) {
        this.CImgID = CImgID;
    }

    public String getImgLocPath() {
        return imgLocPath;
    }

    public void setImgLocPath(String imgLocPath) {
        this.imgLocPath = imgLocPath;
    }

    public String getImgSmallLocPath() {
        return imgSmallLocPath;
    }

    public void setImgSmallLocPath(String imgSmallLocPath) {
        this.imgSmallLocPath = imgSmallLocPath;
    }

    public String getCAmrID() {
        return CAmrID;
    }

    public void setCAmrID(String CAmrID) {
        this.CAmrID = CAmrID;
    }

    public String getAmrLocPath() {
        return amrLocPath;
    }

    public void setAmrLocPath(String amrLocPath) {
        this.amrLocPath = amrLocPath;
    }

    public String getChatFrom() {
        return chatFrom;
    }

    public void setChatFrom(String chatFrom) {
        this.chatFrom = chatFrom;
    }

    public Integer getSendType() {
        return sendType;
    }

    public void setSendType(Integer sendType) {
        this.sendType = sendType;
    }

    public String getChatTo() {
        return chatTo;
    }

    public void setChatTo(String chatTo) {
        this.chatTo = chatTo;
    }

    public Integer getAmrLen() {
        return AmrLen;
    }

    public void setAmrLen(Integer AmrLen) {
        this.AmrLen = AmrLen;
    }

    /**
     * Returns the stored array itself rather than a copy, so writing into it changes this
     * message's data too.
     */
    public byte[] getFile() {
        return file;
    }

    public void setFile(byte[] file) {
        this.file = file;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String User) {
        this.User = User;
    }

    public Boolean getClickRead() {
        return clickRead;
    }

    public void setClickRead(Boolean clickRead) {
        this.clickRead = clickRead;
    }
}

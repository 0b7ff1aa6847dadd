/*
 * Reads a whole response body as UTF-8 text through a StringParser, then turns that text into an
 * instance of the given class with fastjson, for use as an AsyncParser. parse chains a
 * TransformFuture onto the string future, so conversion runs only after the full body has arrived.
 * write goes the other way by sending the value's toString. getType hands back the class passed to
 * the constructor.
 */
package com.alreza.locate.network.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TransformFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.StringParser;
import com.koushikdutta.async.util.Charsets;
import com.alreza.locate.utils.Logger;

import java.lang.reflect.Type;

public class JsonClassParser<T> implements AsyncParser<T> {
    StringParser parser = new StringParser(Charsets.UTF_8);

    Class<T> mClazz;

    public JsonClassParser(Class<T> clazz) {
        this.mClazz = clazz;
    }

    @Override
    public Future<T> parse(DataEmitter emitter) {
        // A body that is empty or is exactly two quote characters completes the future with no
        // value. A fastjson failure is logged, and the future completes with that exception
        // instead.
        return parser.parse(emitter).then(new TransformFuture<T, String>() {
            @Override
            @SuppressWarnings("unchecked")
            protected void transform(String result) throws Exception {
                convertResult(result);
            }

            protected void convertResult(String result) throws Exception {
                try {
                    if (validateResult(result)) {
                        T t = JSON.parseObject(result, mClazz);
                        setComplete(t);
                    } else setComplete();
                } catch (Exception ex) {
                    Logger.e("JsonClassParser", "fastjson exception", ex);
                    setComplete(ex);
                }
            }
        });
    }

    private boolean validateResult(String s) {
        return !TextUtils.isEmpty(s) && !s.equals("\"\"");
    }

    @Override
    public void write(DataSink sink, T value, CompletedCallback completed) {
        parser.write(sink, value.toString(), completed);
    }

    @Override
    public Type getType() {
        return mClazz;
    }
}

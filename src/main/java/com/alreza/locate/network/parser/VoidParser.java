/*
 * Completes a reply's parse with no value: the body is read in full as a string by StringParser,
 * then the string is dropped and the future is completed with null. Writing sends nothing. The
 * declared type is Void.class, so it stands wherever an AsyncParser<Void> is expected.
 */
package com.alreza.locate.network.parser;

import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.DataSink;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.TransformFuture;
import com.koushikdutta.async.parser.AsyncParser;
import com.koushikdutta.async.parser.StringParser;

import java.lang.reflect.Type;

/**
 * Reads the whole body and completes without a value: for calls whose reply carries nothing the
 * caller needs (NetworkEngine.ResponseParser.JsonNullParser).
 */
public class VoidParser implements AsyncParser<Void> {

    @Override
    public Future<Void> parse(DataEmitter emitter) {
        // Completion waits for the string parser to finish, so the whole body is consumed before
        // the future completes.
        return new StringParser().parse(emitter).then(new TransformFuture<Void, String>() {
            @Override
            protected void transform(String result) throws Exception {
                setComplete((Void) null);
            }
        });
    }

    @Override
    public void write(DataSink sink, Void value, CompletedCallback completed) {
        // No bytes are written; completion is reported at once with no error.
        completed.onCompleted(null);
    }

    @Override
    public Type getType() {
        return Void.class;
    }
}

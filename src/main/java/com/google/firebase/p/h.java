/*
 * Declares f components, each naming a library and its version. a() returns one with a fixed name
 * and version. b() returns one whose version comes later from the a_2 extractor applied to the
 * container's Context, built through g and create.
 */
package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.q;

public class h {

    public interface a_2<T> {
        String a(T t);
    }

    public static com.google.firebase.components.d<?> a(String libraryName, String version) {
        return com.google.firebase.components.d.g(f.a(libraryName, version), f.class);
    }

    public static com.google.firebase.components.d<?> b(String libraryName, a_2<Context> extractor) {
        com.google.firebase.components.d.b_2 builder = com.google.firebase.components.d.h(f.class);
        builder.b(q.i(Context.class));
        builder.f(g.b(libraryName, extractor));
        return builder.d();
    }

    static f create(String libraryName, a_2 extractor, com.google.firebase.components.e componentContainer) {
        return f.a(libraryName, extractor.a((Context) componentContainer.a(Context.class)));
    }
}

/*
 * A factory holding a library name and an extractor; on request it passes both, with the
 * container, to h.create, which yields an f.
 */
package com.google.firebase.p;

final class g implements com.google.firebase.components.h {
    private final String a;
    private final h.a_2 b;

    private g(String libraryName, h.a_2 extractor) {
        this.a = libraryName;
        this.b = extractor;
    }

    public static com.google.firebase.components.h b(String libraryName, h.a_2 extractor) {
        return new g(libraryName, extractor);
    }

    @Override
    public Object a(com.google.firebase.components.e componentContainer) {
        return h.create(this.a, this.b, componentContainer);
    }
}

/*
 * A single shared factory that creates a c_2 from the component container; c_2.b registers it.
 */
package com.google.firebase.p;

final class b_2 implements com.google.firebase.components.h {
    private static final b_2 a = new b_2();

    private b_2() {
    }

    public static com.google.firebase.components.h b() {
        return a;
    }

    @Override
    public Object a(com.google.firebase.components.e componentContainer) {
        return c_2.create(componentContainer);
    }
}

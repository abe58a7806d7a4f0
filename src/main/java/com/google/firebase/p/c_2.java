/*
 * Joins the b() and c() values of each f as "b/c" entries separated by single spaces, and returns
 * the result from a(). Entries from the container's f set are joined once at construction, while
 * the set from d is joined on every call. b() declares the i component, which depends on f and is
 * built through b_2.
 */
package com.google.firebase.p;

import com.google.firebase.components.q;

import java.util.Iterator;
import java.util.Set;

public class c_2 implements i {
    private final String a;
    private final d b;

    c_2(Set<f> heartBeatInfo, d globalStore) {
        this.a = d(heartBeatInfo);
        this.b = globalStore;
    }

    public static com.google.firebase.components.d<i> b() {
        com.google.firebase.components.d.b_2 builder = com.google.firebase.components.d.a(i.class);
        builder.b(q.j(f.class));
        builder.f(b_2.b());
        return builder.d();
    }

    static i create(com.google.firebase.components.e componentContainer) {
        return new c_2(componentContainer.c(f.class), d.a());
    }

    private static String d(Set<f> heartBeatInfo) {
        StringBuilder input = new StringBuilder();
        Iterator<f> iterator = heartBeatInfo.iterator();
        while (iterator.hasNext()) {
            f info = iterator.next();
            input.append(info.b());
            input.append('/');
            input.append(info.c());
            if (iterator.hasNext()) {
                input.append(' ');
            }
        }
        return input.toString();
    }

    @Override
    public String a() {
        Set<f> storedInfo = this.b.b();
        // For container entries x/1 and z/3 and a stored entry y/2, this returns "x/1 z/3 y/2"; an
        // empty stored set returns "x/1 z/3".
        return storedInfo.isEmpty() ? this.a : this.a + ' ' + d(this.b.b());
    }
}

package com.transitionseverywhere;

public class a_2 extends l{

    public a_2() {
        b();
    }

    private void b() {
        a(1);
        // Chain order is kept: f(2), then b_2, then f(1).
        a(new f(2))
                .a(new b_2())
                .a(new f(1));
    }
}

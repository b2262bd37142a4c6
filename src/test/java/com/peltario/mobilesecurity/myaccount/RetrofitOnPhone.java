package com.peltario.mobilesecurity.myaccount;

/**
 * On a phone (VM "Dalvik") Retrofit hands replies to the main thread; on the test JVM it would call
 * back on OkHttp's thread, where the screens cannot touch their views. This has Retrofit pick its
 * phone platform, which it does once, when its Platform class is first loaded in the sandbox.
 */
public final class RetrofitOnPhone {

    private RetrofitOnPhone() {
    }

    public static void mainThreadCallbacks() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, RetrofitOnPhone.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}

package com.dalnetra.kcn_abookn;

/** The course setting ("suup"); it works as MyOption_New_Sub does. */
public class MyOption_New_Sub2 extends MyOption_New_Sub {
}

package com.example.xutils;

/**
 * Raw resource ID, opened as a stream by its resource ID.
 */
public final class R$raw {
    public static final int city = 2131689473;
}

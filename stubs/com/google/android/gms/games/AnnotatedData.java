/*
 * Stand-in for the Play services library (not rebuilt here: ad, consent, sign-in and Play Games
 * services).
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;

    public AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}

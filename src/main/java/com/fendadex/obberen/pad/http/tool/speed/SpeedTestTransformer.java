package com.fendadex.obberen.pad.http.tool.speed;

import c.a.l;
import c.a.p;
import c.a.q;

/**
 * The transformer returns its input stream unchanged.
 */
public final class SpeedTestTransformer implements q<String, String> {
    public static final SpeedTestTransformer INSTANCE = new SpeedTestTransformer();

    private SpeedTestTransformer() {}

    @Override
    public final p<String> b(l<String> it) {
        return it;
    }
}

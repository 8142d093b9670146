/*
 * A shared, stateless ObservableTransformer that returns its upstream as is, so composing it into
 * a chain leaves items and timing unchanged.
 */
package com.fendadex.obberen.pad.http.tool.speed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public final class SpeedTestTransformer implements ObservableTransformer<String, String> {
    public static final SpeedTestTransformer INSTANCE = new SpeedTestTransformer();

    private SpeedTestTransformer() {}

    @Override
    public final ObservableSource<String> apply(Observable<String> it) {
        return it;
    }
}

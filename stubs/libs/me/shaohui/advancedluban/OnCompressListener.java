/*
 * Stand-in for AdvancedLuban's OnCompressListener (me.shaohui.advancedluban), which no registry
 * serves: the callbacks of Luban.launch, all delivered on the main thread.
 */
package me.shaohui.advancedluban;

import java.io.File;

public interface OnCompressListener {

    /** Compression is about to start. */
    void onStart();

    /** The compressed JPEG, in the app's cache dir. */
    void onSuccess(File file);

    /** The source could not be read, decoded or written. */
    void onError(Throwable e);
}

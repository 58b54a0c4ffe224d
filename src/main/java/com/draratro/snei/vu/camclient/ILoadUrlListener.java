/*
 * Callbacks for a page load: start, progress with its maximum, finish, and error code.
 */
package com.draratro.snei.vu.camclient;

interface ILoadUrlListener {

    void onStartLoading();

    void onProgress(int aProgress, int aMax);

    void onFinishLoading();

    void onError(int aCode);

}

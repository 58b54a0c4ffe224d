/*
 * Holds a maximum and a current console count, set only in the constructor and returned by
 * registration requests.
 */
package com.draratro.snei.vu.common.actiontokendownloader;

public class ATDLerConsoleInfo {
    private int mMaxConsole;
    private int mCurrentConsole;

    public ATDLerConsoleInfo(int aMaxConsole, int aCurrentConsole ){
        mMaxConsole = aMaxConsole;
        mCurrentConsole = aCurrentConsole;
    }

    public int getMaxConsole() {
        return mMaxConsole;
    }

    public int getCurrentConsole() {
        return mCurrentConsole;
    }
}

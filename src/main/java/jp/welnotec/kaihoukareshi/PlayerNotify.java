/*
 * Forwards play and stop to a single PlayerListenerInterface; when none is set, both calls do
 * nothing.
 */
package jp.welnotec.kaihoukareshi;

// 再生状態をリスナに通知する
public class PlayerNotify {

    /**
     * setListener replaces any earlier listener rather than adding a second one.
     */
    PlayerListenerInterface mListener = null;

    /**
     * リスナに再生を通知する。
     */
    public void play() {
        if (mListener != null) {
            mListener.play();
        }
    }

    /**
     * リスナに停止を通知する。
     */
    public void stop() {
        if (mListener != null) {
            mListener.stop();
        }
    }

    /**
     * リスナを設定する。
     */
    public void setListener(PlayerListenerInterface listener) {
        mListener = listener;
    }

    /**
     * リスナを削除する。
     */
    public void removeListener() {
        mListener = null;
    }
}

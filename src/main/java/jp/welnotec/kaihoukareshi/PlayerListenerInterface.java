/*
 * Listener contract that PlayerNotify calls to report playback starting and stopping.
 */
package jp.welnotec.kaihoukareshi;

import java.util.EventListener;

public interface PlayerListenerInterface extends EventListener {
    void play();
    void stop();
}

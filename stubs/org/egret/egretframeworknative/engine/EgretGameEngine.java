/*
 * Stand-in for the Egret native runtime's EgretGameEngine, which no registry serves. It loads and
 * runs no game: it keeps what the app hands it, and its callFromGame plays the game's side. Once
 * destroyed, it refuses to be paused, resumed, stopped or destroyed again.
 */
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taldario.androidegret.IRuntimeInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretGameEngine {
    public enum State { NEW, INITED, RESUMED, PAUSED, STOPPED, DESTROYED }

    /** The engine's view: the game's area with the loading view over it. */
    public static class EngineView extends FrameLayout {
        EngineView(Context context) {
            super(context);
            View gameArea = new View(context);
            gameArea.setBackgroundColor(Color.BLACK);
            addView(gameArea, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private static EgretGameEngine current;

    private HashMap<String, Object> options;
    private View loadingView;
    private EngineView view;
    private State state = State.NEW;
    private final Map<String, IRuntimeInterface> interfaces = new HashMap<>();
    private final List<String[]> sentToGame = new ArrayList<>();

    public EgretGameEngine() {
        current = this;
    }

    /** The engine made last in this process, for the game's side and the host. */
    public static EgretGameEngine current() {
        return current;
    }

    public void game_engine_set_options(HashMap<String, Object> options) {
        this.options = options;
    }

    public void game_engine_set_loading_view(View loadingView) {
        this.loadingView = loadingView;
    }

    public void game_engine_init(Context context) {
        view = new EngineView(context);
        state = State.INITED;
    }

    public View game_engine_get_view() {
        if (loadingView != null && loadingView.getParent() != view) {
            if (loadingView.getParent() != null) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            }
            view.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    public void game_engine_onPause() {
        alive();
        state = State.PAUSED;
    }

    public void game_engine_onResume() {
        alive();
        state = State.RESUMED;
    }

    public void game_engine_onStop() {
        alive();
        state = State.STOPPED;
    }

    public void game_engine_destory() {
        alive();
        state = State.DESTROYED;
    }

    private void alive() {
        if (state == State.DESTROYED) {
            throw new IllegalStateException("the engine is destroyed");
        }
    }

    public void setRuntimeInterface(String name, IRuntimeInterface runtimeInterface) {
        interfaces.put(name, runtimeInterface);
    }

    public void callEgretInterface(String name, String message) {
        sentToGame.add(new String[] {name, message});
    }

    /** The game's side: calls the interface registered under name, as the game's script does. */
    public void callFromGame(String name, String message) {
        IRuntimeInterface runtimeInterface = interfaces.get(name);
        if (runtimeInterface == null) {
            throw new IllegalStateException("no interface registered as " + name);
        }
        runtimeInterface.callback(message);
    }

    /** The messages sent to the game under name, oldest first. */
    public List<String> sentToGame(String name) {
        List<String> messages = new ArrayList<>();
        for (String[] sent : sentToGame) {
            if (sent[0].equals(name)) {
                messages.add(sent[1]);
            }
        }
        return messages;
    }

    public HashMap<String, Object> getOptions() {
        return options;
    }

    public State getState() {
        return state;
    }
}

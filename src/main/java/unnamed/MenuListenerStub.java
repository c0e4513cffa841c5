/*
 * Listener whose event callback ignores every event; it only holds two public actor fields.
 */
package unnamed;

public final class MenuListenerStub implements Listener {
    public Actor leftMenu;
    public Actor rightMenu;

    public final void onEvent(Actor sender, String eventCode) { }
}

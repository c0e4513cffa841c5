/*
 * Receives an event string together with the Actor that sent it.
 */
package unnamed;

public interface Listener {
	public void onEvent(Actor sender, String event);
}

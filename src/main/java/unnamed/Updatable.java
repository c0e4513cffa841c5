package unnamed;

public interface Updatable {
	public void onEvent(Block sender, String event);
}

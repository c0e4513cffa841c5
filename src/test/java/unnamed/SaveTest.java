/*
 * Runs a whole save and load through the game's own script. It starts the emulated phone and a new
 * game in slot 0, then sets hero, inventory, skill, label, action and mission state. Next it runs
 * the save label of /script/save.s, overwrites much of that state, runs the load label and checks
 * that the values set earlier are back. Both script runs take effect over later frames, so the
 * test steps frames and polls for a sign that each one finished.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SaveTest
{
	/**
	 * Loads the save script with the canvas as owner and jumps to a label. As ScriptEngineTest
	 * shows, the commands run only on later ticks and not inside this call.
	 */
	private static void run(String label) throws Exception
	{
		SceneManager.getInstance().loadScript("/script/save.s", Phone.canvas).jump(label);
	}

	/** A new game in slot 1, the hero's state changed, saveRMS, changed again, loadRMS: all back as saved, and the slot list shows its title. */
	@Test
	public void saveThenContinueBringsTheGameBack() throws Exception
	{
		Phone.start();
		final StartScreen menu = Phone.toMainMenu();
		Phone.newGame(menu, 0);
		// Holding '0' steps past the opening subtitles. The loop ends once GameCanvas's
		// subtitleActive flag goes false, after which the map can be reached.
		Phone.holdUntil('0', new Phone.Condition() {
			public boolean met() throws Exception { return !((Boolean) Phone.get(GameCanvas.class, "subtitleActive")).booleanValue(); }
		});
		Phone.toMap();
		GameScreen.player.setPosition(120, 130);
		GameScreen.player.level = 7;
		GameScreen.player.hp = 55;
		GameScreen.player.currentShield = 33;
		Item2.money = 1234;
		Item2 potion = new Item2();
		potion.name = "药水";
		potion.desc = "";
		potion.extra = "";
		potion.stackCount = 3;
		Item2.backpack[2] = potion;
		Item2 sword = new Item2();
		sword.name = "铁剑";
		sword.desc = "";
		sword.extra = "sword0_0";
		Item2.quickSlots[0] = sword;
		SkillData fire = new SkillData();
		fire.name = "火球";
		GameMenuPanel.skills = new SkillData[] { null, fire };
		LabelStore.labels[5] = 9;
		LabelStore.boxes[4] = 2;
		GameScreen.actionTypes[1] = 1;
		GameScreen.actionParams[1] = 2;
		InfoEntry mission = new InfoEntry();
		mission.title = "任务";
		mission.detail = mission.hint = mission.note = mission.script = "";
		GameScreen.missionList.addElement(mission);
		// Saving happens on later frames, so up to 50 frames are given for slot 0's title to stop
		// being empty.
		run("save");
		for (int i = 0; i < 50 && GameScreen.recordTitles[0].equals(""); i++)
			Phone.frames(1);
		// The slot title carries the level 7 set above, so a stale or missing title fails here.
		assertEquals("战士  等级 7   森林边缘", GameScreen.recordTitles[0]);

		// Changing these values means the checks below only pass if the load puts them back.
		GameScreen.player.setPosition(40, 40);
		GameScreen.player.level = 1;
		Item2.money = 0;
		Item2.backpack[2] = null;
		Item2.quickSlots[0] = null;
		GameMenuPanel.skills = new SkillData[0];
		LabelStore.boxes[4] = 0;
		LabelStore.labels[5] = 0;
		GameScreen.actionTypes[1] = 0;
		GameScreen.missionList.removeAllElements();
		run("load");
		// Loading keeps the map scene in state 1, and up to 100 frames are waited for it to leave
		// that state.
		for (int i = 0; i < 100 && GameCanvas.mapScene.state == 1; i++)
			Phone.frames(1);
		Phone.toMap();

		assertEquals("/map/m0.m", Phone.get(GameScreen.class, "mapName"));
		assertEquals(120, GameScreen.player.x);
		assertEquals(130, GameScreen.player.y);
		assertEquals(7, GameScreen.player.level);
		assertEquals(55, GameScreen.player.hp);
		assertEquals(33, GameScreen.player.currentShield);
		assertEquals(1234, Item2.money);
		assertEquals("药水", Item2.backpack[2].name);
		assertEquals(3, Item2.backpack[2].stackCount);
		assertEquals("铁剑", Item2.quickSlots[0].name);
		assertEquals("火球", GameMenuPanel.skills[1].name);
		assertEquals(9, LabelStore.labels[5]);
		assertEquals(2, LabelStore.boxes[4]);
		assertEquals(1, GameScreen.actionTypes[1]);
		assertEquals(2, GameScreen.actionParams[1]);
		assertEquals("任务", ((InfoEntry) GameScreen.missionList.elementAt(0)).title);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SettingsRecordTest
{
	@Test
	public void multipliersLabelsDepotAndSlotTitlesAreBackAtTheNextStart() throws Exception
	{
		Phone.start();
		Item2 sword = new Item2();
		sword.name = "木剑";
		sword.desc = "";
		sword.extra = "";
		sword.stackCount = 5;
		Item2.equipped[0] = sword;
		SceneManager.getInstance().loadScript("/script/settings.s", Phone.canvas).jump("set");
		for (int i = 0; i < 100 && LabelStore.getSaveLabel(7) != 12; i++)
			Phone.frames(1);
		// the game thread saves the buy record right after it sets the label: let it finish
		Phone.frames(2);
		GameScreen.recordTitles[1] = "战士  等级 3   地图";
		Method saveConfig = GameScreen.class.getDeclaredMethod("saveConfig");
		saveConfig.setAccessible(true);
		saveConfig.invoke(null);

		// the next start: the values as the classes begin with them, then GameCanvas's loads
		Item2.unitFactor = Item2.baseRate = Item2.unitSize = 1;
		LabelStore.saveLabels = new short[50];
		Item2.equipped = new Item2[21];
		GameScreen.recordTitles = new String[] { "", "", "", "" };
		GameScreen.loadConfig();
		GameScreen.loadBuyRecord();

		assertEquals(3, Item2.unitFactor);
		assertEquals(2, Item2.baseRate);
		assertEquals(4, Item2.unitSize);
		assertEquals(12, LabelStore.getSaveLabel(7));
		assertEquals("木剑", Item2.equipped[0].name);
		assertEquals(5, Item2.equipped[0].stackCount);
		assertEquals("战士  等级 3   地图", GameScreen.recordTitles[1]);
		assertEquals("", GameScreen.recordTitles[0]);
	}
}

package unnamed;

/**
 * One mission in GameScreen.missionList. The script commands addMission, setMissionLabel,
 * addMissionEnemy, addMissionProp, addMissionArmEnemy, addMissionEvaluate, setMissionScript and
 * setMissionNpc fill it; GameScreen counts kills and picked-up items into it and runs
 * "/npc/finish.s" when it is done. Id 0 is the main mission, any other id an extra mission.
 */
public final class InfoEntry
{
	// Kill targets: parallel arrays of killCount entries (enemy type, 0 for any enemy; kills so far; kills needed; enemy name).
	public byte killCount;
	// Item targets: parallel arrays of itemCount entries (item id; picked up so far; needed; item name).
	public byte itemCount;
	public byte id;
	// Id of the NPC that gives the mission; it shows the "!" marker.
	public byte npcId;
	public String title;
	// The three texts of the missions tab.
	public String detail;
	public String hint;
	public String note;
	public String script = "";
	public boolean completed;
	// A single enemy type whose defeat finishes the mission, -1 when none.
	public byte targetId = -1;
	// Dungeon mission: the lowest rank that finishes it in dungeon copyId, -1 when none.
	public byte requiredRank = -1;
	public byte copyId;
	public byte[] killIds;
	public byte[] killProgress;
	public byte[] killRequired;
	public String[] killNames;
	public byte[] itemIds;
	public byte[] itemProgress;
	public byte[] itemRequired;
	public String[] itemNames;
}

/*
 * Plain data for one skill, with a default name and description, an empty extra string and a count
 * of 1.
 */
package unnamed;

public final class SkillData
{
  public String name = "放屁";
  public String description = "角色被攻击时15%几率攻击力提升30%,防御减少50%,1000致命,持续15秒 ";
  public String extra = "";
  public byte chance;
  public byte level;
  public byte count = 1;
  public int duration;
  public int cooldown;
  public byte effectType;
  public byte kind;
  public int damage;
  public byte slot;
  public byte auraSequence;
  public int cooldownTime;
}

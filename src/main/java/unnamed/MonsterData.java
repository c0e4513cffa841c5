package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MonsterData
{
  public byte monsterId;
  public byte tier;
  public byte sizeX;
  public byte sizeY;
  public String[] descriptions;
  public String[] effectNames;
  public int grade;
  public int maxXp;
  public int maxHp;
  public int maxMp;
  public int maxRage;
  public int rarity;
  public int price;
  public int level;
  public byte action;
  public byte frameDelay = 10;
  public boolean finished;
  public Sprite animator;
  public byte slotIndex;
  public int[] barValues;
  public int[] barDelays;
  public int[] barSteps;
  public int maxAttack;
  public int maxDefense;
  public int maxSpeed;
  // Frames until the score rate (grade) falls back to 10; GameScreen restarts it every 10 hits.
  public int bonusTimer;
  private int xpFill;
  private int hpFill;
  private int mpFill;
  private int rageFill;
  private int attackFill;
  private int defenseFill;
  private int speedFill;
  public Image panelImage;
  public Item2 widget;
  public static int selected = 0;
  public boolean visible2;
  public GameCanvas canvas;
  private DataTable db;

  public MonsterData(GameCanvas canvas)
  {
    this.canvas = canvas;
    release();
  }

  public MonsterData(GameCanvas canvas, int id)
  {
    this.canvas = canvas;
    release();
    this.monsterId = (byte) id;
    if (this.db == null)
      this.db = GameUtils.loadTable("/gamedb/copy.db");
    String[] row = GameUtils.getTableRow(this.db, id + "");
    String[] size = GameUtils.splitString(row[1], ',');
    this.sizeX = (byte) Integer.parseInt(size[0]);
    this.sizeY = (byte) Integer.parseInt(size[1]);
    this.tier = (byte) Integer.parseInt(row[2]);
    this.descriptions = GameUtils.splitString(row[3], '|');
    this.effectNames = GameUtils.splitString(row[4], '|');
    this.level = Integer.parseInt(row[5]);
    this.rarity = Integer.parseInt(row[6]);
    this.price = Integer.parseInt(row[7]);
    this.db = null;
  }

  private void release()
  {
    this.finished = false;
    this.action = 0;
    this.frameDelay = 10;
    this.maxHp = 0;
    this.grade = 0;
    selected = 0;
    this.maxAttack = 0;
    this.maxDefense = 0;
    this.maxSpeed = 0;
    this.barValues = new int[4];
    this.barDelays = new int[4];
    this.barSteps = new int[4];
    int i = 0;
    while (i < this.barValues.length)
    {
      this.barValues[i] = GameCanvas.width;
      this.barDelays[i] = (i * 5);
      this.barSteps[i] = 5;
      i += 1;
    }
  }

  public final void draw(int x, int y)
  {
    if (!this.visible2)
      return;
    if (this.panelImage == null)
    {
      this.panelImage = Gfx.createBackdrop(202, 189, 0, 170);
    }
    Gfx.queueRect((byte)1, 20, 66, 203, 190, false, 0, 5200993, 2000);
    Gfx.drawImage(this.panelImage, 21, 67, 0, 0, 2000);
    Gfx.setClip(20, 66, 204, 190);
    int i;
    int step;
    if (this.action == 0)
    {
      Gfx.drawRegion(46, 122, 70, 0, 0, 38, 22, 2, 0, 2000);
      boolean statsDone = false;
      i = 0;
      while (i < this.barValues.length)
      {
        if (this.barDelays[i] == 0)
        {
          Gfx.drawRegion(45, this.barValues[i], 100 + i * 21, 0, i * 13, 49, 13, 0, 0, 2000);
          if (this.barValues[i] > 52)
          {
            // slide the bar in from the right, faster on every frame
            this.barValues[i] = Math.max(52, this.barValues[i] - this.barSteps[i]);
            this.barSteps[i] += 8;
          }
          else if (i == 0)
          {
            // count the shown value up towards its target
            step = this.maxAttack / 15;
            this.attackFill = Math.min(this.maxAttack, this.attackFill + (step == 0 ? this.maxAttack : step));
            GameUtils.drawNumberString(152, this.attackFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
          }
          else if (i == 1)
          {
            step = this.maxDefense / 15;
            this.defenseFill = Math.min(this.maxDefense, this.defenseFill + (step == 0 ? this.maxDefense : step));
            GameUtils.drawNumberString(152, this.defenseFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
          }
          else if (i == 2)
          {
            step = this.maxSpeed / 15;
            this.speedFill = Math.min(this.maxSpeed, this.speedFill + (step == 0 ? this.maxSpeed : step));
            GameUtils.drawNumberString(154, this.speedFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
          }
          else if (i == 3)
          {
            step = this.maxHp / 15;
            this.hpFill = Math.min(this.maxHp, this.hpFill + (step == 0 ? this.maxHp : step));
            GameUtils.drawNumberString(152, this.hpFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
            if (this.hpFill == this.maxHp)
              statsDone = true;
          }
        }
        else
        {
          this.barDelays[i] -= 1;
        }
        Gfx.drawLine(34, 115 + i * 21, 210, 115 + i * 21, 0, 4868682, 2000);
        i += 1;
      }

      // the experience counter starts once the last stat bar is full
      if (statsDone)
      {
        Gfx.drawRegion(45, 74, 184, 0, 91, 49, 13, 0, 0, 2000);
        step = this.maxXp / 10;
        this.xpFill = Math.min(this.maxXp, this.xpFill + (step == 0 ? this.maxXp : step));
        GameUtils.drawNumberString(153, this.xpFill + "", 110, 186, 7, 7, 2000, 1, 0);
        if (this.xpFill == this.maxXp)
        {
          Gfx.drawRegion(45, 59, 221, 0, 104, 49, 13, 0, 0, 2000);
          Gfx.drawRegion(47, 124, 217, 0, 20 * this.slotIndex, 38, 20, 0, 0, 2000);
          if (!this.animator.animEnded())
          {
            this.animator.draw(124, 217, 2010);
            this.animator.update();
          }
          else
          {
            this.finished = true;
          }
        }
      }
    }
    else if (this.action == 1)
    {
      Gfx.drawRegion(46, 122, 70, 0, 22, 38, 22, 2, 0, 2000);
      i = 0;
      while (i < this.barValues.length)
      {
        if (this.barDelays[i] == 0)
        {
          Gfx.drawRegion(45, this.barValues[i], 100 + i * 21, 0, 13 * (i + 4), 49, 13, 0, 0, 2000);
          if (this.barValues[i] > 52)
          {
            this.barValues[i] = Math.max(52, this.barValues[i] - this.barSteps[i]);
            this.barSteps[i] += 8;
          }
          else if (i == 0)
          {
            step = this.maxRage / 15;
            this.rageFill = Math.min(this.maxRage, this.rageFill + (step == 0 ? this.maxRage : step));
            GameUtils.drawNumberString(152, this.rageFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
          }
          else if (i == 1)
          {
            step = this.maxMp / 15;
            this.mpFill = Math.min(this.maxMp, this.mpFill + (step == 0 ? this.maxMp : step));
            GameUtils.drawNumberString(152, this.mpFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
          }
          else
          {
            if (this.widget != null)
            {
              this.widget.drawAt(140, 100 + i * 21, 2000);
            }
            if (this.mpFill == this.maxMp)
            {
              this.finished = true;
            }
          }
        }
        else
        {
          this.barDelays[i] -= 1;
        }
        Gfx.drawLine(34, 115 + i * 21, 210, 115 + i * 21, 0, 4868682, 2000);
        i += 1;
      }
    }

    Gfx.resetClip();
  }

  public final void writeSaveBody(RecordDataStream stream)
  {
    try
    {
      this.level = stream.readInt();
      this.price = stream.readInt();
      this.rarity = stream.readInt();
      this.action = stream.readByte();
      this.maxHp = stream.readInt();
      this.maxAttack = stream.readInt();
      this.maxDefense = stream.readInt();
      this.maxSpeed = stream.readInt();
      this.tier = stream.readByte();
      this.sizeX = stream.readByte();
      this.sizeY = stream.readByte();
      this.monsterId = stream.readByte();
      String[] names = new String[stream.readInt()];
      this.effectNames = names;
      int i = 0;
      while (i < this.effectNames.length)
      {
        this.effectNames[i] = stream.readUTF();
        i += 1;
      }
      String[] texts = new String[stream.readInt()];
      this.descriptions = texts;
      i = 0;
      while (i < this.descriptions.length)
      {
        this.descriptions[i] = stream.readUTF();
        i += 1;
      }
      return;
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }
}

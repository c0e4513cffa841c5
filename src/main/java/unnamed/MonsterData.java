/*
 * Loads one stage's settings (size, tier, rank rewards and thresholds, kill/hit/combo factors)
 * from a table row, keeps the run's stats, and animates a two-page results panel from them. Each
 * call to draw both paints and advances the animation: four bars slide in one after another, each
 * value counts up to its target, and `finished` becomes true once the page's last step is done.
 * `page` picks which page is shown, and `visible` must be true for anything to draw. readSaveBody
 * restores the settings and stats from a stream in a fixed order.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MonsterData
{
  /**
   * Set from the id passed to the table-loading constructor and used as the row key.
   */
  public byte copyId;
  public byte tier;
  /**
   * sizeX and sizeY come from table column 1, written as "x,y"; for example "3,4" gives 3 and 4.
   */
  public byte sizeX;
  public byte sizeY;
  /**
   * rankRewards is column 3 and rankThresholds is column 4, both split on '|'.
   */
  public String[] rankRewards;
  public String[] rankThresholds;
  public int grade;
  public int rating;
  public int score;
  public int coinReward;
  public int expReward;
  /**
   * hitFactor, comboFactor and killFactor come from table columns 6, 7 and 5.
   */
  public int hitFactor;
  public int comboFactor;
  public int killFactor;
  public byte page;
  public byte frameDelay = 10;
  public boolean finished;
  public Sprite rankSprite;
  public byte rank;
  /**
   * Per-bar state, one entry for each of the four panel rows: current x position, frames left
   * before the bar appears, and the current slide step.
   */
  public int[] barPositions;
  public int[] barDelays;
  public int[] barSteps;
  public int kills;
  public int bestCombo;
  public int hitsTaken;
  // Frames until the score rate (grade) falls back to 10; GameScreen restarts it every 10 hits.
  public int bonusTimer;
  /**
   * Counters shown on screen while they climb toward rating, score, coinReward, expReward, kills,
   * bestCombo and hitsTaken.
   */
  private int ratingFill;
  private int scoreFill;
  private int coinFill;
  private int expFill;
  private int killFill;
  private int comboFill;
  private int hitFill;
  /**
   * Built on the first visible draw and reused after that.
   */
  public Image panelImage;
  public Item2 rewardItem;
  /**
   * Static, so it is shared by every instance, and reset() on any new instance sets it back to 0.
   */
  public static int comboAtBonus = 0;
  public boolean visible;
  public GameCanvas canvas;
  /**
   * Held only while the constructor reads its row, then set back to null.
   */
  private DataTable db;

  public MonsterData(GameCanvas canvas)
  {
    this.canvas = canvas;
    reset();
  }

  /**
   * Looks up the row whose key is the id as text. Column 2 is the tier, and every numeric column
   * is parsed with Integer.parseInt, which throws on text that is not a number. The byte casts
   * keep only the low 8 bits, so values outside -128..127 wrap.
   */
  public MonsterData(GameCanvas canvas, int id)
  {
    this.canvas = canvas;
    reset();
    this.copyId = (byte) id;
    if (this.db == null)
      this.db = GameUtils.loadTable("/gamedb/copy.db");
    String[] row = GameUtils.getTableRow(this.db, id + "");
    String[] size = GameUtils.splitString(row[1], ',');
    this.sizeX = (byte) Integer.parseInt(size[0]);
    this.sizeY = (byte) Integer.parseInt(size[1]);
    this.tier = (byte) Integer.parseInt(row[2]);
    this.rankRewards = GameUtils.splitString(row[3], '|');
    this.rankThresholds = GameUtils.splitString(row[4], '|');
    this.killFactor = Integer.parseInt(row[5]);
    this.hitFactor = Integer.parseInt(row[6]);
    this.comboFactor = Integer.parseInt(row[7]);
    this.db = null;
  }

  /**
   * Bars start at the screen's right edge with delays of 0, 5, 10 and 15 frames, so they arrive
   * one after another. Each starts with a slide step of 5.
   */
  private void reset()
  {
    this.finished = false;
    this.page = 0;
    this.frameDelay = 10;
    this.score = 0;
    this.grade = 0;
    comboAtBonus = 0;
    this.kills = 0;
    this.bestCombo = 0;
    this.hitsTaken = 0;
    this.barPositions = new int[4];
    this.barDelays = new int[4];
    this.barSteps = new int[4];
    int i = 0;
    while (i < this.barPositions.length)
    {
      this.barPositions[i] = GameCanvas.width;
      this.barDelays[i] = (i * 5);
      this.barSteps[i] = 5;
      i += 1;
    }
  }

  /**
   * Meant to be called once per frame, because bar positions, delays and counters change on every
   * call.
   */
  public final void draw(int x, int y)
  {
    if (!this.visible)
      return;
    if (this.panelImage == null)
    {
      this.panelImage = Gfx.createBackdrop(202, 189, 0, 170);
    }
    // Draws the panel border and then the backdrop one pixel inside it, and clips later drawing to
    // the panel.
    Gfx.queueRect((byte)1, 20, 66, 203, 190, false, 0, 5200993, 2000);
    Gfx.drawImage(this.panelImage, 21, 67, 0, 0, 2000);
    Gfx.setClip(20, 66, 204, 190);
    int i;
    int step;
    if (this.page == 0)
    {
      Gfx.drawRegion(46, 122, 70, 0, 0, 38, 22, 2, 0, 2000);
      boolean statsDone = false;
      i = 0;
      while (i < this.barPositions.length)
      {
        // A bar stays hidden until its delay reaches 0; the delay drops by one each frame.
        if (this.barDelays[i] == 0)
        {
          Gfx.drawRegion(45, this.barPositions[i], 100 + i * 21, 0, i * 13, 49, 13, 0, 0, 2000);
          // The bar stops at x 52, and only then does its value start counting. For example,
          // starting from x 100 with steps 5, 13, 21 and 29, it moves to 95, 82 and 61, then is
          // held at 52.
          if (this.barPositions[i] > 52)
          {
            // slide the bar in from the right, faster on every frame
            this.barPositions[i] = Math.max(52, this.barPositions[i] - this.barSteps[i]);
            this.barSteps[i] += 8;
          }
          else if (i == 0)
          {
            // count the shown value up towards its target
            step = this.kills / 15;
            // The step is one fifteenth of the target, and Math.min stops the counter from going
            // past it. For example, kills 40 gives a step of 2, so the count reaches 40 in 20
            // frames. A target under 15 gives a step of 0, so the full value is used and the
            // counter jumps straight to the target.
            this.killFill = Math.min(this.kills, this.killFill + (step == 0 ? this.kills : step));
            GameUtils.drawNumberString(152, this.killFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
          }
          else if (i == 1)
          {
            step = this.bestCombo / 15;
            this.comboFill = Math.min(this.bestCombo, this.comboFill + (step == 0 ? this.bestCombo : step));
            GameUtils.drawNumberString(152, this.comboFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
          }
          else if (i == 2)
          {
            step = this.hitsTaken / 15;
            this.hitFill = Math.min(this.hitsTaken, this.hitFill + (step == 0 ? this.hitsTaken : step));
            GameUtils.drawNumberString(154, this.hitFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
          }
          else if (i == 3)
          {
            step = this.score / 15;
            this.scoreFill = Math.min(this.score, this.scoreFill + (step == 0 ? this.score : step));
            GameUtils.drawNumberString(152, this.scoreFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
            // Score is the last bar to appear, so this waits for every stat to finish counting. It
            // is checked again on every frame.
            if (this.scoreFill == this.score)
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
        // The rating counts in tenths of its target, and it jumps straight to a target below 10.
        step = this.rating / 10;
        this.ratingFill = Math.min(this.rating, this.ratingFill + (step == 0 ? this.rating : step));
        GameUtils.drawNumberString(153, this.ratingFill + "", 110, 186, 7, 7, 2000, 1, 0);
        if (this.ratingFill == this.rating)
        {
          Gfx.drawRegion(45, 59, 221, 0, 104, 49, 13, 0, 0, 2000);
          // Draws the rank icon from row 20*rank of image 47. rankSprite must be set before the
          // rating finishes counting, or the next line throws a NullPointerException.
          Gfx.drawRegion(47, 124, 217, 0, 20 * this.rank, 38, 20, 0, 0, 2000);
          if (!this.rankSprite.animEnded())
          {
            this.rankSprite.draw(124, 217, 2010);
            this.rankSprite.update();
          }
          else
          {
            this.finished = true;
          }
        }
      }
    }
    else if (this.page == 1)
    {
      // Page 1 uses label rows 4 to 7 of image 45, and its rows count up expReward and coinReward.
      Gfx.drawRegion(46, 122, 70, 0, 22, 38, 22, 2, 0, 2000);
      i = 0;
      while (i < this.barPositions.length)
      {
        if (this.barDelays[i] == 0)
        {
          Gfx.drawRegion(45, this.barPositions[i], 100 + i * 21, 0, 13 * (i + 4), 49, 13, 0, 0, 2000);
          if (this.barPositions[i] > 52)
          {
            this.barPositions[i] = Math.max(52, this.barPositions[i] - this.barSteps[i]);
            this.barSteps[i] += 8;
          }
          else if (i == 0)
          {
            step = this.expReward / 15;
            this.expFill = Math.min(this.expReward, this.expFill + (step == 0 ? this.expReward : step));
            GameUtils.drawNumberString(152, this.expFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
          }
          else if (i == 1)
          {
            step = this.coinReward / 15;
            this.coinFill = Math.min(this.coinReward, this.coinFill + (step == 0 ? this.coinReward : step));
            GameUtils.drawNumberString(152, this.coinFill + "", 140, 102 + i * 21, 7, 7, 2000, 1, 0);
          }
          else
          {
            // Bars 2 and 3 both end up here. `finished` is tested only after such a bar has slid
            // into place, and it also needs the coin counter on bar 1 to have reached coinReward.
            if (this.rewardItem != null)
            {
              this.rewardItem.drawAt(140, 100 + i * 21, 2000);
            }
            if (this.coinFill == this.coinReward)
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

    // Removes the panel clip so later drawing is not cut off.
    Gfx.resetClip();
  }

  /**
   * Reads fields in the order the save writer must use: the three factors (kill, combo, hit),
   * page, four stats, four bytes, then each string array as an int count followed by that many UTF
   * strings. If an IOException occurs partway through, fields already read keep their new values
   * and the rest keep their old ones.
   */
  public final void readSaveBody(RecordDataStream stream)
  {
    try
    {
      this.killFactor = stream.readInt();
      this.comboFactor = stream.readInt();
      this.hitFactor = stream.readInt();
      this.page = stream.readByte();
      this.score = stream.readInt();
      this.kills = stream.readInt();
      this.bestCombo = stream.readInt();
      this.hitsTaken = stream.readInt();
      this.tier = stream.readByte();
      this.sizeX = stream.readByte();
      this.sizeY = stream.readByte();
      this.copyId = stream.readByte();
      String[] thresholds = new String[stream.readInt()];
      this.rankThresholds = thresholds;
      int i = 0;
      while (i < this.rankThresholds.length)
      {
        this.rankThresholds[i] = stream.readUTF();
        i += 1;
      }
      String[] rewards = new String[stream.readInt()];
      this.rankRewards = rewards;
      i = 0;
      while (i < this.rankRewards.length)
      {
        this.rankRewards[i] = stream.readUTF();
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

/*
 * Item2 is one game item that can be drawn on screen, and it also holds the static inventory
 * state: a 140-slot bag, a 21-slot depot, five quick slots, money, stones and counts per category.
 * An item is filled either from a physic.db row (create, loadFromDb) or from a chest.db row
 * (loadChest). For most chest types, loadChest rolls tier, kind and quality, then either builds
 * the equipment at once or leaves that to generate(). Building goes through rollPower, which sets
 * power and picks a scheme, and then buildItem, which sets the name and effects. buildItem reads
 * tables filled by loadProNames and loadAttributeCosts, and the bag helpers need initBag to have
 * run first. save and load move the fields in one fixed shared order.
 */
package unnamed;

import java.io.IOException;

public final class Item2 extends MotionController {
	// 物品类别分类常量
	public static final byte CAT_EQUIP = 1; // 装备品
	public static final byte CAT_PROP = 2; // 道具品
	public static final byte CAT_CONSUME = 3; // 消耗品
	public static final byte CAT_TASK = 4; // 任务品

	// 装备品次级类型常量（subCategory）
	public static final byte EQUIP_WEAPON = 1;
	public static final byte EQUIP_ARMOR = 2;

	// 消耗品次级类型常量（subCategory）
	public static final byte CONSUME_HP = 1; // 回血道具
	public static final byte CONSUME_MP = 3; // 回蓝道具
	public static final byte CONSUME_GOLD = 4; // 金币道具

	// 任务品次级类型常量（subCategory）
	public static final byte TASK_FRIENDSHIP = 2;

	// 品质颜色（RGB）
	public static final int COLOR_GREEN = 0x00d30f;
	public static final int COLOR_BLUE = 0x0068d3;
	public static final int COLOR_PURPLE = 0xba00ff;
	public static final int COLOR_ORANGE = 0xff3f00;

	// ===== 货物精灵 =====
	private static Sprite goodsSprite = Gfx.loadSprite("/goods.sprite", "/goods.png");
	public static Sprite itemSprite;

	private byte spriteFrame; // 精灵动作帧号

	public byte slotKind;

	// 仓库容量
	private static short bagSlots = 21;
	/**
	 * This array serves as the depot: addItem and removeAt use it when slot is not 0 and count its
	 * entries in storeCount. initBag replaces it only when it is null, so depot contents survive
	 * initBag.
	 */
	public static Item2[] equipped = new Item2[21];
	// 背包格子数组（初始为 null 占位，由 initBag() 填充）
	public static Item2[] backpack = null;
	// 各类别有效物品数量
	public static byte storeCount, equipCount, propCount, consumeCount, taskCount;

	// 背包栏位编号
	public static byte kindNone = 0;
	public static byte kindEquip = 1;
	public static byte kindProp = 2;
	public static byte kindConsume = 3;
	public static byte kindTask = 4;

	// 装备栏（5 格）
	public static Item2[] quickSlots = null;
	public static byte baseRate = 1;
	public static byte unitFactor = 1;
	public static byte unitSize = 1;
	public static boolean isLoaded = false;
	public static boolean isDirty = false;
	public static int money;
	public static int stoneTotal = 0;
	public static int maxGold = 999999;
	private static int counter;
	public static int cacheVersion = 0;
	private static DataTable physicDb;
	/**
	 * Stacks grow one unit at a time up to 99 in addItem, and up to 999 for stones in addStones.
	 */
	public short stackCount = 1;// 物品持有数量
	/**
	 * 数值（金币数量、回复量等）
	 */
	public int amount;
	/**
	 * 类别常量： 1=装备品 2=道具品 3=消耗品 4=任务品
	 */
	public byte category;
	/**
	 * 次级类型（含义随 category 不同而不同）
	 */
	public byte subCategory;
	/**
	 * 威力值
	 */
	public int power;
	/**
	 * 当前强化次数
	 */
	public short enhanceLevel;
	/**
	 * 最近一次强化结果
	 */
	public short[] lastEnhance;
	/**
	 * 品阶（1-6）
	 */
	public short tier;
	/**
	 * 品质颜色序号
	 */
	public byte colorIndex;
	/**
	 * 基础威力
	 */
	public int basePower;

	/**
	 * 耐久度
	 */
	public short durability;

	/**
	 * 属性与数值：二维数组，存储生成的属性效果 格式: [属性类型ID, 数值]
	 */
	public short[][] effects;
	/**
	 * 物品名称
	 */
	public String name;
	/**
	 * 物品描述
	 */
	public String desc;

	// ===== 宝箱数据库 =====
	private static DataTable chestDb;

	// ===== 生成标志 =====
	public boolean isGenerated; // 是否为程序动态生成

	// ===== 宝箱/生成物品专用字段 =====
	public short dropIndex;

	// ===== 宝箱物品专用字段 =====
	public short slotIndex; // 类型 6 的宝箱：chest.db 行索引
	public byte chestType;
	public byte roll;
	private byte itemKind;
	private byte quality;
	public byte chestLevel;
	// ===== 附加信息（商店描述等） =====
	public String extra = "";

	public Item2() {
		// No sprite is passed here; setFrame, loadChest or load attach a copy of the goods sprite
		// later.
		super(null);
		width = 16;
		height = 8;
		stepX = 2;
		stepY = -3;
		kind = 4;
	}

	/**
	 * 从 physic.db 创建物品实例 - 主工厂方法
	 *
	 * @param id 物品在 physic.db 中的行索引
	 * @return 新创建的 Item2 实例
	 */
	public static Item2 create(int id) {
		Item2 item = new Item2();
		// The lookup and all field filling happen in loadFromDb, so a bad id fails inside that
		// call.
		item.loadFromDb(id);
		return item;
	}

	/**
	 * 查询 physic.db 数据
	 */
	public static String[] queryRecord(int index) {
		// The table is loaded on the first query and cached. After resetPhysicDb clears it, the
		// next query loads it again.
		if (physicDb == null) {
			physicDb = GameUtils.loadTable("/gamedb/physic.db");
		}
		// Rows are keyed by the index written as a decimal string, so index 25 looks up "25".
		return GameUtils.getTableRow(physicDb, "" + index);
	}

	/**
	 * 设置为金币物品
	 */
	public final void setGold(int goldAmount) {
		category = CAT_CONSUME;
		subCategory = CONSUME_GOLD;
		this.amount = goldAmount;
		name = "金钱 " + this.amount;
		// Frame 26 is the gold icon used for every gold item, whatever the amount.
		setFrame(26);
	}

	/**
	 * 设置货物精灵动作帧
	 * 
	 * @param frame 精灵帧号
	 */
	private void setFrame(int frame) {
		// A copy is made only when the item has no sprite yet, so repeated frame changes reuse the
		// item's own copy.
		if (sprite == null) {
			sprite = Gfx.copySprite(goodsSprite);
		}
		setAction(frame);
	}

	/**
	 * 从 physic.db 加载物品实例数据
	 *
	 * @param id 物品在 physic.db 中的行索引
	 */
	public final void loadFromDb(int id) {
		// Consumable is the default category. Only subCategory 2 (friendship) switches it to a
		// task item.
		category = CAT_CONSUME;
		String[] row = queryRecord(id);
		typeId = (byte) id;
		name = row[1];
		subCategory = (byte) Integer.parseInt(row[2]);
		if (subCategory == TASK_FRIENDSHIP) {
			category = CAT_TASK;
		}
		amount = Integer.parseInt(row[3]);
		basePower = Integer.parseInt(row[4]);
		// Durability is half of the base power, rounded down by integer division; a basePower of 7
		// gives 3.
		durability = (short) (basePower / 2);
		// 精灵帧号（第5列）
		spriteFrame = (byte) Integer.parseInt(row[5]);
		desc = row[6];
		setFrame(spriteFrame);
	}

	/**
	 * 从 chest.db 加载宝箱数据并填充字段
	 *
	 * @param index chest.db 中的行索引
	 */
	public final void loadChest(int index) {
		if (chestDb == null) {
			chestDb = GameUtils.loadTable("/gamedb/chest.db");
		}
		// Column 0 holds the index and column 1 the chest type. The remaining columns are read
		// below.
		String[] row = GameUtils.getTableRow(chestDb, "" + index);
		// 列0: index，列1: type
		chestType = (byte) Integer.parseInt(row[1]);

		// 列6: 耐久
		durability = (short) Integer.parseInt(row[6]);
		// The base power comes from durability; a durability of 3 gives a basePower of 300.
		basePower =  durability * 100;
		// 列8: 描述
		desc = row[8];

		// 设为道具品
		category = CAT_PROP;
		// 列10: 名称
		name = row[10];
		// Unlike setFrame, this always replaces any existing sprite with a fresh copy.
		sprite = Gfx.copySprite(goodsSprite);
		// 列9: 精灵帧号
		spriteFrame = (byte) Integer.parseInt(row[9]);
		
		// Type 6 picks a drop id from a list. All other types roll an equipment recipe (roll,
		// kind, quality) that rollPower consumes.
		if (chestType != 6) {
			// 战利品序号 = chest.db 行索引
			dropIndex = (short) index;
			// 列2: 随机范围（MIN,MAX）
			String[] rollParts = GameUtils.splitString(row[2], ',');

			// rollPower later splits roll: the ones digit is the grade and the tens digit plus 1
			// is the tier, so 23 means tier 3, grade 3.
			roll = (byte) GameUtils.randomInRange(Integer.parseInt(rollParts[0]),
					Integer.parseInt(rollParts[1]));
			// 列3: 稀有度，7-10 表示从一组值中随机
			itemKind = (byte) Integer.parseInt(row[3]);
			// Codes 7 to 10 are replaced by a random pick: 7 gives 1 or 2, 8 gives 3 or 4, 9 gives
			// 5 or 6, and 10 gives any of 1 to 6. Other codes are kept as read.
			if(itemKind == 7){
				byte[] choices = new byte[]{1,2};
				itemKind = choices[GameUtils.randomBelow(choices.length)];
			}else if(itemKind == 8){
				byte[] choices = new byte[]{3,4};
				itemKind = choices[GameUtils.randomBelow(choices.length)];
			}else if(itemKind == 9){
				byte[] choices = new byte[]{5,6};
				itemKind = choices[GameUtils.randomBelow(choices.length)];
			}else if(itemKind == 10){
				byte[] choices = new byte[]{1,2,3,4,5,6};
				itemKind = choices[GameUtils.randomBelow(choices.length)];
			}
			// 列4: 概率分段 (B|C)
			int pick = GameUtils.randomBelow(1000) / 10;
			String[] limits = GameUtils.splitString(row[4], '|');
			for (int a = 0; a < limits.length; a++) {
				if (pick < Integer.parseInt(limits[a])) {
					quality = (byte) a;
					break;
				}
			}
			// Type 5 builds the equipment now. Other types keep the rolled recipe and show the
			// chest frame until generate() is called.
			if (chestType == 5) {
				// 直接在构造时生成物品
				isGenerated = true;
				buildItem(rollPower(roll, itemKind, quality));
			} else {
				// 列5 须为数字
				Integer.parseInt(row[5]);
				// 列7: 等级设置
				chestLevel = (byte) Integer.parseInt(row[7]);
				setFrame(spriteFrame);
			}
		} else {
			// The same percentile scheme as above chooses position a in column 5's id list. a
			// stays 0 when no threshold exceeds the pick.
			String[] limits = GameUtils.splitString(row[4], '|');
			int pick = GameUtils.randomBelow(1000) / 10;
			int a = 0;
			for (int s = 0; s < limits.length; s++) {
				if (pick < Integer.parseInt(limits[s])) {
					a = s;
					break;
				}
			}
			String[] dropIds = GameUtils.splitString(row[5], '|');
			setFrame(spriteFrame);
			slotIndex = (short) index;
			// slotIndex keeps the chest row and dropIndex the chosen id, so the same chest row can
			// yield different drops.
			dropIndex = (short) Integer.parseInt(dropIds[a]);
		}
	}

	/**
	 * 动态生成界面点击时调用：生成并填充物品数据
	 */
	public final void generate() {
		// 生成物品数据写入实例字段
		isGenerated = true;
		// The roll, itemKind and quality used here are the values stored by loadChest or restored
		// by load.
		buildItem(rollPower(roll, itemKind, quality));
	}

	private static String[][] propNames;
	private static byte[][] propLevels;
	/** 每个属性名对应的描述文字 */
	private static String[][] propDescs;

	/**
	 * 加载属性名称表（从 proName.db）
	 */
	public static void loadProNames() {
		// The arrays are allocated once, and later calls overwrite entries in place. The first
		// index is row[1] divided by 10 and the second is row[2] minus 1; row[1] = 23 and row[2] =
		// 4 land in [2][3]. buildItem reads [tier-1][subCategory-1], so entries must be filled for
		// every tier and kind that rollPower can produce.
		if (propNames == null) {
			propNames = new String[6][6];
			propLevels = new byte[6][6];
			propDescs = new String[6][6];
		}
		DataTable pDb = GameUtils.loadTable("/gamedb/proName.db");
		for (int i : (int[]) pDb.getColumn(0)) {
			String[] row = GameUtils.getTableRow(pDb, i + "");
			propNames[Integer.parseInt(row[1]) / 10][Integer.parseInt(row[2]) - 1] = row[3];
			propLevels[Integer.parseInt(row[1]) / 10][Integer.parseInt(row[2]) - 1] = (byte) Integer
					.parseInt(row[4]);
			propDescs[Integer.parseInt(row[1]) / 10][Integer.parseInt(row[2]) - 1] = row[5];
		}
	}

	/** 各属性类型的花费比例（每点属性消耗多少总属性点） */
	private static int[] attributeCosts;

	/**
	 * 加载属性花费比例表（从 attributePoint.db） 每个属性类型每点消耗多少总属性点
	 */
	public static void loadAttributeCosts() {
		if (attributeCosts == null) {
			// 属性类型 1-11
			attributeCosts = new int[11];
		}
		DataTable apDb = GameUtils.loadTable("/gamedb/attributePoint.db");
		for (int key : (short[]) apDb.getColumn(0)) {
			String[] row = GameUtils.getTableRow(apDb, key + "");
			// row[0] 为 1 起始的属性类型
			attributeCosts[Integer.parseInt(row[0]) - 1] = Integer.parseInt(row[1]);
		}
	}

	/**
	 * 按品阶与次级类型从 createPropointdb.db 计算威力，并按概率选出属性方案编号
	 *
	 * @return createProdb.db 中的方案编号，未选中时为 0
	 */
	private short rollPower(int rollValue, int itemKind, int quality) {
		// rollValue 23 gives grade 3 and tier 3. The parameters itemKind and quality shadow the
		// fields of the same name. quality also becomes colorIndex, which getColor uses.
		short grade = (short) (rollValue % 10);
		tier = (byte) ((rollValue / 10) + 1);
		subCategory = (byte) itemKind;
		category = CAT_EQUIP;
		colorIndex = (byte) quality;
		if (propointDb == null) {
			propointDb = GameUtils.loadTable("/gamedb/createPropointdb.db");
		}
		// The row key combines tier and kind; tier 3 with kind 2 looks up "32".
		String[] row = GameUtils.getTableRow(propointDb, String.valueOf((tier * 10) + subCategory));
		String[] ratio = GameUtils.splitString(row[5], '|');
		// Power is the base plus a per-grade step, scaled by the quality's percent ratio. With
		// base 100, step 20, grade 3 and ratio 120, the result is (100 + 40) * 120 / 100 = 168.
		power = (short) ((Integer.parseInt(row[3]) + Integer.parseInt(row[4]) * (grade - 1))
				* Integer.parseInt(ratio[quality]) / 100);
		String[] rateNums = GameUtils.splitString(row[6], '|');
		String[] ranges = GameUtils.splitString(row[7], '|');
		String[] rates = GameUtils.splitString(rateNums[quality], ',');
		String[] limits = GameUtils.splitString(ranges[quality], ',');
		// Column 7 holds cumulative percent limits for each quality, and column 6 holds the scheme
		// id matching each limit. The first limit above the pick wins; 0 is returned when none
		// does.
		int pick = GameUtils.randomBelow(100);
		for (int z = 0; limits != null && z < limits.length; z++) {
			if (pick < Integer.parseInt(limits[z])) {
				return (short) Integer.parseInt(rates[z]);
			}
		}
		return 0;
	}

	/**
	 * 属性点数据库缓存
	 */
	private static DataTable propointDb;

	/**
	 * 属性方案数据库缓存
	 */
	private static DataTable prodDb;

	/**
	 * 按 createProdb.db 的方案生成名称与属性效果 每个效果的数值 = power x 比例 / 100 / 属性花费
	 */
	private void buildItem(int rank) {
		// The scheme row is looked up by the rank that rollPower returned.
		if (prodDb == null) {
			prodDb = GameUtils.loadTable("/gamedb/createProdb.db");
		}
		String[] row = GameUtils.getTableRow(prodDb, String.valueOf(rank));
		// 阶段标志不为 4 时按职业调整次级类型
		if(LabelStore.getSaveLabel(1) != 4 ){
		if (subCategory == EQUIP_WEAPON || subCategory == EQUIP_ARMOR) {
			if (GameScreen.roleType == 0) {
				subCategory = EQUIP_WEAPON;
			} else if (GameScreen.roleType == 1) {
				subCategory = EQUIP_ARMOR;
			}
		}
		}
		// 名称 = row[1] + propNames[tier-1][subCategory-1]
		name = row[1] + propNames[tier - 1][subCategory - 1];
		// Row[2] gives the number of effects. Effect i reads its candidate types from column 3+2i
		// and its matching percent shares from column 4+2i.
		short effectCount = Short.parseShort(row[2]);
		effects = new short[effectCount][2];
		for (int i = 0; i < effectCount; i++) {
			String[] types = GameUtils.splitString(row[3 + (i << 1)], ',');
			String[] shares = GameUtils.splitString(row[4 + (i << 1)], ',');
			// Dividing by 100 picks one candidate uniformly and uses the same position for its
			// share. With power 168, share 50 and cost 4, the value is 84 / 4 = 21; anything below
			// 1 is raised to 1.
			int pick = GameUtils.randomBelow(types.length * 100);
			effects[i][0] = Short.parseShort(types[pick / 100]);
			int points = power * Short.parseShort(shares[pick / 100]) / 100;
			effects[i][1] = (short) (points / attributeCosts[effects[i][0] - 1]);
			if (effects[i][1] <= 0) {
				effects[i][1] = 1;
			}
		}
		basePower = power;
		// Durability is a tenth of the power but at least 1; a power of 168 gives 16.
		durability = (short) Math.max(1, basePower / 10);
		// 数组 0-indexed: tier 1-6 → 0-5, subCategory 1-6 → 0-5
		spriteFrame = propLevels[tier - 1][subCategory - 1];
		extra = propDescs[tier - 1][subCategory - 1];
		setFrame(spriteFrame);
	}

	/**
	 * Colour 0 covers index 0 and any index outside 1 to 4. drawAt treats 0 as "no quality frame".
	 */
	private int getColor() {
		int color = 0;
		if (colorIndex == 0) {
			color = 0;
		} else if (colorIndex == 1) {
			color = COLOR_GREEN;
		} else if (colorIndex == 2) {
			color = COLOR_BLUE;
		} else if (colorIndex == 3) {
			color = COLOR_PURPLE;
		} else if (colorIndex == 4) {
			color = COLOR_ORANGE;
		}
		return color;
	}

	/**
	 * 绘制物品名称
	 *
	 * @param selected 是否选中（未使用）
	 * @param backdrop 背景参数
	 */
	public final void render(int x, int y, boolean selected, int backdrop, int anchor) {
		int col = getColor();
		// Enhanced items show their level after the name, so a name at level 3 reads "name+3".
		if (enhanceLevel > 0) {
			Gfx.drawString(name + "+" + enhanceLevel, x, y, backdrop, col, anchor);
		} else {
			Gfx.drawString(name, x, y, backdrop, col, anchor);
		}
	}

	/**
	 * 绘制物品图标，装备品按品质颜色额外绘制
	 */
	public final void drawAt(int x, int y, int z) {
		// Only equipment with a nonzero quality colour gets a 16×16 outline, queued before the
		// sprite itself is drawn.
		if (category == CAT_EQUIP && sprite != null) {
			int col = getColor();
			if (col != 0) {
				Gfx.queueRect((byte) 1, x, y, 16, 16, false, 0, col, z);
			}
		}
		super.drawAt(x, y, z);
	}

	/**
	 * 根据威力计算防御力
	 *
	 * @return 防御力 (威力10%)
	 */
	public final int getDefense() {
		// Defense is a tenth of power, kept to its low 16 bits; a power of 168 gives 16.
		return (power * 10 / 100) & 0xffff;
	}

	/**
	 * 根据威力计算暴击率
	 *
	 * @return 暴击率
	 */
	public final int getCritRate() {
		// A power of 168 gives 168 * 108 / 10000 = 1.
		return (power * 108 / 10000) & 0xffff;
	}

	/**
	 * 根据威力计算命中率
	 *
	 * @return 命中率
	 */
	public final int getHitRate() {
		GameUtils.randomInRange(5, 20);
		// Returns a tenth of power; a power of 168 gives 16.
		return power * 100 / 1000;
	}

	/**
	 * 强化成功率（%）：+0~+14 对应 100%~5%
	 */
	public final int getEnhanceRate() {
		int rate = 0;
		// Levels 0 to 4 give 100 down to 60 in steps of 10. Levels 5 to 9 give 55 down to 35, and
		// 10 to 14 give 25 down to 5.
		if (enhanceLevel < 5) {
			rate = 100 - enhanceLevel * 10;
		} else if (enhanceLevel < 10) {
			rate = 55 - (enhanceLevel - 5) * 5;
		} else {
			rate = 25 - (enhanceLevel - 10) * 5;
		}
		return rate;
	}

	/**
	 * 强化 — 强度攀升：对基础属性增加一定百分比
	 *
	 * @return 是否成功
	 */
	public final boolean enhance() {
		// Level 15 is the cap, so getEnhanceRate is never used beyond level 14.
		if (enhanceLevel >= 15) {
			return false; // 强化上限
		}
		// The roll runs from 1 to 1000, so successRate runs from 0 to 100. The attempt succeeds
		// when successRate is at most the rate, so level 0 with rate 100 always succeeds.
		int roll = 1000 - GameUtils.randomBelow(1000);
		int successRate = roll / 10;
		int cost = getEnhanceRate();
		if (successRate > cost) {
			return false; // 强化失败
		}
		enhanceLevel++;
		// The gain is 8% of power; a power of 168 gains 13. Odd new levels always boost effect 0,
		// while even levels boost a random effect, so effects must be non-empty.
		int gain = (power << 3) / 100;
		int index = 0;
		if (enhanceLevel % 2 == 0) {
			int pick = GameUtils.randomBelow(effects.length * 1000);
			index = pick / 1000;
		}
		int bonus = gain / attributeCosts[effects[index][0] - 1];
		// 记录本次强化结果
		if (lastEnhance == null) {
			// lastEnhance records the boosted effect's type, its value before the bonus, and its
			// index.
			lastEnhance = new short[3];
		}
		lastEnhance[0] = effects[index][0];
		lastEnhance[1] = effects[index][1];
		lastEnhance[2] = (short) index;
		// 应用效果到物品自身的 effects[][]
		effects[index][1] += bonus;
		power += gain;
		// 图鉴检查：强化等级
		GameMenuPanel.checkArchive(5, enhanceLevel);
		return true;
	}

	public static void resetPhysicDb() {
		physicDb = null;
	}

	// ========== 背包管理辅助方法 ==========

	public static boolean addToDepot(Item2 item) {
		return addItem(item, 1);
	}

	public static boolean addToBag(Item2 item) {
		return addItem(item, 0);
	}

	public static int getEquipLevel(int type) {
		// Scans the bag in slot order and returns the kind of the first equipment found, or -1
		// when the bag holds none.
		for (int i = 0; i < backpack.length; i++) {
			if (backpack[i] != null && backpack[i].category == CAT_EQUIP) {
				return backpack[i].subCategory;
			}
		}
		return -1;
	}

	/**
	 * 查找次级类型为 0 的消耗品（每个 amount 值最多匹配一个，返回背包格子索引列表）
	 */
	public static int[] findUniqueConsumables(int category, int subCategory) {
		// Collects bag indexes of consumables with subCategory 0, keeping the first slot for each
		// distinct amount. Amounts 50, 50 and 100 in slots 2, 5 and 7 give [2, 7]. The result
		// array grows by one copy per new entry.
		int[] result = new int[0];
		for (int i = 0; i < backpack.length; i++) {
			if (backpack[i] == null || backpack[i].category != CAT_CONSUME || backpack[i].subCategory != 0) {
				continue;
			}
			boolean found = false;
			for (int j = 0; j < result.length; j++) {
				if (backpack[i].amount == backpack[result[j]].amount) {
					found = true;
					break;
				}
			}
			if (!found) {
				int[] temp = result;
				result = new int[temp.length + 1];
				System.arraycopy(temp, 0, result, 0, temp.length);
				result[temp.length] = i;
			}
		}
		return result;
	}

	/**
	 * stoneTotal changes by the full count no matter how the count is spread over the bag stacks.
	 */
	public static void addStones(int count) {
		// 货币总池同步
		stoneTotal += count;
		// 1. 遍历背包查找已有的可堆叠物品（subCategory 为 5）
		for (int i = 0; i < backpack.length; i++) {
			if (backpack[i] != null && backpack[i].category == CAT_CONSUME && backpack[i].subCategory == 5) {
				// Positive counts fill existing stacks up to 999 and carry the overflow onward.
				// Negative counts drain stacks: an emptied stack frees its slot and carries the
				// remainder. Adding 20 to a stack of 990 leaves 999 and carries 11.
				if ((count > 0 && backpack[i].stackCount < 999) || (count < 0 && backpack[i].stackCount <= 999)) {
					backpack[i].stackCount += count;
					if (count > 0 && backpack[i].stackCount > 999) {
						count = backpack[i].stackCount - 999;
						backpack[i].stackCount = 999;
					} else if (count < 0 && backpack[i].stackCount <= 0) {
						count = backpack[i].stackCount;
						backpack[i] = null;
						consumeCount--;
					} else {
						count = 0;
						break;
					}
				}
			}
		}
		// Whatever is left goes into new items made from physic.db row 25, placed in empty slots.
		// A new item starts at 1 and is raised by count minus 1, so it holds the carried count;
		// with 11 carried it holds 11.
		if (count != 0) {
			// 2. 没找到则在空位新建 Item2 并设置新属性
			for (int i = 0; i < backpack.length; i++) {
				if (backpack[i] == null) {
					Item2 item = new Item2();
					item.loadFromDb(25);
					consumeCount++;
					backpack[i] = item;
					backpack[i].stackCount += (count - 1);
					if (backpack[i].stackCount <= 999) {
						break;
					} else {
						count = backpack[i].stackCount - 999;
						backpack[i].stackCount = 999;
					}
				}
			}
		}
	}

	public static boolean addCoins(int value) {
		// Zero is rejected with false. Any other value changes money without a bound check here.
		if (value == 0) {
			return false;
		}
		money += value;
		return true;
	}

	/**
	 * Slot 0 targets the bag and any other value targets the depot. A consumable or task item
	 * merges into the first stack with the same category and typeId that holds fewer than 99,
	 * adding one unit. Otherwise the item takes the first empty slot. Returns false for a null
	 * item or when no slot is free.
	 */
	private static boolean addItem(Item2 item, int slot) {
		if (item == null) {
			return false;
		}
		Item2[] list;
		if (slot == 0) {
			list = backpack;
		} else {
			list = equipped;
		}
		if (item.category == CAT_CONSUME || item.category == CAT_TASK) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] != null && list[i].category == item.category && list[i].typeId == item.typeId) {
					if (list[i].stackCount < 99) {
						list[i].stackCount++;
						return true;
					}

				}
			}
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i] == null) {
				list[i] = item;
				if (slot == 0) {
					if (item.category == CAT_EQUIP) {
						equipCount++;
					} else if (item.category == CAT_PROP) {
						propCount++;
					} else if (item.category == CAT_CONSUME) {
						consumeCount++;
					} else if (item.category == CAT_TASK) {
						taskCount++;
					}
				} else {
					storeCount++;
				}
				return true;
			}
		}
		return false;
	}

	public static void removeFromDepot(int index) {
		removeAt(equipped,index, 1);
	}

	public static void removeFromBag(int index) {
		removeAt(backpack,index, 0);
	}

	private static void removeAt(Item2[] list, int index, int slot) {
		// An empty slot is ignored. Otherwise one unit is removed, and only an emptied stack
		// clears the slot and lowers its counter.
		if (list[index] == null) {
			return;
		}
		list[index].stackCount--;
		if (list[index].stackCount <= 0) {
			if (slot == 0) {
				if (list[index].category == CAT_EQUIP) {
					equipCount--;
				} else if (list[index].category == CAT_PROP) {
					propCount--;
				} else if (list[index].category == CAT_CONSUME) {
					consumeCount--;
				} else if (list[index].category == CAT_TASK) {
					taskCount--;
				}
			} else {
				storeCount--;
			}
			list[index] = null;
		}
	}

	public static void removeItem(int category, int type) {
		for (int i = 0; i < backpack.length; i++) {
			// Removes one unit from the first matching bag slot only.
			if (backpack[i] != null && backpack[i].category == category && backpack[i].typeId == type) {
				removeFromBag(i);
				return;
			}
		}
	}

	/**
	 * Equipping adds each effect with sign +1 and unequipping subtracts it with -1. With the same
	 * effects array and role, the two calls cancel. item.effects must not be null.
	 */
	private static void applyEffects(Enemy hero, Item2 item, boolean isEquip) {
		int sign = 0;
		if (isEquip) {
			sign = 1;
		} else {
			sign = -1;
		}
		for (int i = 0; i < item.effects.length; i++) {
			if (item.effects[i][0] == 1) {
				hero.agility += item.effects[i][1] * sign;
			} else if (item.effects[i][0] == 2) {
				hero.defense += item.effects[i][1] * sign;
			} else if (item.effects[i][0] == 3) {
				hero.baseAttack += item.effects[i][1] * sign;
			} else if (item.effects[i][0] == 4) {
				hero.baseDefense += item.effects[i][1] * sign;
			} else if (item.effects[i][0] == 5) {
				hero.setBaseHp(hero.getBaseHp() + item.effects[i][1] * sign);
			} else if (item.effects[i][0] == 6) {
				hero.maxShield += item.effects[i][1] * sign;
			} else if (item.effects[i][0] == 7) {
				hero.growthAttack += item.effects[i][1] * sign;
				hero.baseAttack += item.effects[i][1] * sign;
				// Type 7 adds agility scaled by Enemy.growthRate only for role 0, and type 9 does
				// the same only for role 1.
				if(GameScreen.roleType == 0){
				hero.agility += Enemy.growthRate * item.effects[i][1] * sign;
				}
			} else if (item.effects[i][0] == 8) {
				hero.growthSpirit += item.effects[i][1] * sign;
				hero.baseDefense += item.effects[i][1] * sign;
			} else if (item.effects[i][0] == 9) {
				hero.growthDefense += item.effects[i][1] * sign;
				hero.defense += item.effects[i][1] * sign;
				if(GameScreen.roleType == 1){
					hero.agility += Enemy.growthRate * item.effects[i][1] * sign;
					}
			} else if (item.effects[i][0] == 10) {
				hero.growthPhysical += item.effects[i][1] * sign;
				// Each point of type 10 adds 5 base HP.
				hero.setBaseHp(hero.getBaseHp() + item.effects[i][1] * 5 * sign);
			} else if (item.effects[i][0] == 11) {
				hero.defense += item.effects[i][1] * sign;
			}
			// These recalculations run after every single effect, inside the loop.
			hero.recalcMaxHp();
			hero.recalcSkillPower();
		}
	}

	public static boolean equipSlot(Enemy hero, int index, Item2 item, int pos) {
		// Only quick-slot indexes 0 to 4 are accepted. A null item empties the slot.
		if (index < 0 || index > 4) {
			return false;
		}
		if (item != null) {
			// One unit of the new item is taken from bag slot pos before the swap. The old
			// occupant then goes back to the bag with its effects reversed, before the new item's
			// effects apply.
			removeFromBag(pos);
		}
		if (quickSlots[index] != null) {
			addItem(quickSlots[index], 0);
			applyEffects(hero, quickSlots[index], false);
		}
		quickSlots[index] = item;
		if (item != null) {
			applyEffects(hero, quickSlots[index], true);
		}
		if (index == 0) {
			// Quick slot 0 is the weapon slot, so the sword is updated even when item is null.
			GameScreen.setSword(item);
		}
		// 图鉴检查：角色总属性
		GameMenuPanel.checkArchive(1, GameScreen.player.getPowerScore());
		return true;
	}

	public static boolean useItem(Enemy hero, Item2 item) {
		// Every consumable returns true, even with a subCategory other than HP, MP or gold. The
		// method does not itself remove the item from the bag.
		if (item.category == CAT_CONSUME) {
			if (item.subCategory == CONSUME_HP) {
				hero.changeHp(item.amount);
			} else if (item.subCategory == CONSUME_MP) {
				hero.changeShield(item.amount);
			} else if (item.subCategory == CONSUME_GOLD) {
				Item2.addCoins(item.amount);
			}
			return true;
		}
		return false;
	}

	public static int countItems(int category, int type) {
		int count = 0;
		for (int i = 0; i < backpack.length; i++) {
			if (backpack[i] != null && backpack[i].category == category && backpack[i].typeId == type) {
				// Sums stack sizes across all matching bag slots, not just the first.
				count += backpack[i].stackCount;
			}
		}
		return count;
	}

	public static void initBag() {
		if (equipped == null) {
			// The depot is created only when null, so existing depot contents and storeCount
			// survive this reset. The bag, quick slots, money and stones are always reset.
			equipped = new Item2[bagSlots];
			storeCount = 0;
		}
		backpack = new Item2[140]; // 背包总容量
		equipCount = 0;
		propCount = 0;
		consumeCount = 0;
		taskCount = 0;
		quickSlots = new Item2[5];
		money = 0;
		stoneTotal = 0;
		counter = 0;
		cacheVersion = 0;
	}

	public static boolean isBagFull() {
		for (int i = 0; i < backpack.length; i++) {
			if (backpack[i] == null) {
				return false;
			}
		}
		return true;
	}

	public static String getFullMessage(int cat) {
		// The four bag categories share 35 each, which matches the 140-slot bag. Category 5 checks
		// the 21-slot depot. null means there is room.
		if (cat == CAT_EQUIP) {
			if (equipCount >= 35) {
				return "装备背包已满";
			}
		} else if (cat == CAT_PROP) {
			if (propCount >= 35) {
				return "道具背包已满";
			}
		} else if (cat == CAT_CONSUME) {
			if (consumeCount >= 35) {
				return "消耗背包已满";
			}
		} else if (cat == CAT_TASK) {
			if (taskCount >= 35) {
				return "任务背包已满";
			}
		} else if (cat == 5) {
			if (storeCount >= 21) {
				return "仓库已满";
			}
		}
		return null;
	}

	public static int getEmptySlots() {
		int count = 0;
		for (int i = 0; i < backpack.length; i++) {
			if (backpack[i] == null) {
				count++;
			}
		}
		return count;
	}

	// ========== 物品序列化/反序列化 ==========

	/**
	 * 序列化当前物品到数据流
	 */
	public final void save(RecordDataStream out) {
		// load reads these fields back in this exact order, so adding or reordering a field must
		// be done in both methods. The effects count goes out as a single byte. On an IOException
		// the stack trace is printed and the data written so far stays in the stream.
		try {
			out.writeUnsignedByte(category);
			out.writeInt(power);
			out.writeShort(enhanceLevel);
			out.writeShort(tier);
			out.writeUnsignedByte(subCategory);
			out.writeUnsignedByte(colorIndex);
			out.writeInt(basePower);
			out.writeShort(durability);
			out.writeUTF(name);
			out.writeBoolean(isGenerated);
			out.writeUnsignedByte(roll);
			out.writeUnsignedByte(itemKind);
			out.writeUnsignedByte(quality);
			out.writeUnsignedByte(chestLevel);
			out.writeUnsignedByte(chestType);
			out.writeUTF(desc);
			out.writeInt(amount);
			out.writeShort(typeId);
			out.writeUTF(extra);
			// 写入 effects 数组长度（0 表示无 effects）
			if (effects == null) {
				out.writeUnsignedByte(0);
			} else {
				byte len = (byte) effects.length;
				out.writeUnsignedByte(len);
				for (int i = 0; i < len; i++) {
					out.writeShort(effects[i][0]);
					out.writeShort(effects[i][1]);
				}
			}
			// 写入精灵帧号
			out.writeUnsignedByte(spriteFrame);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从数据流反序列化，覆盖当前物品属性
	 * 用于读取已保存的背包物品数据。
	 */
	public final void load(RecordDataStream in) {
		try {
			// 顺序必须与 save() 完全一致
			category = in.readByte(); // 读取物品类别
			power = in.readInt();
			enhanceLevel = in.readShort();
			tier = in.readShort();
			subCategory = in.readByte();
			colorIndex = in.readByte();
			basePower = in.readInt();
			durability = in.readShort();
			name = in.readUTF();
			isGenerated = in.readBoolean();
			roll = in.readByte();
			itemKind = in.readByte();
			quality = in.readByte();
			chestLevel = in.readByte();
			chestType = in.readByte();
			desc = in.readUTF();
			amount = in.readInt();
			typeId = in.readShort();
			extra = in.readUTF();
			// 读取 effects 数组
			byte effLen = in.readByte();
			// A length of 0 leaves any effects array the item already had in place.
			if (effLen != 0) {
				effects = new short[effLen][2];
				for (int i = 0; i < effLen; i++) {
					effects[i][0] = in.readShort();
					effects[i][1] = in.readShort();
				}
			}
			// 读取精灵帧号
			spriteFrame = in.readByte();
			// 重新加载精灵，确保图标正常显示
			if (sprite == null) {
				// An item restored from a save gets a sprite copy here if it lacks one. The frame
				// is then set with setSequence rather than setAction.
				sprite = Gfx.copySprite(goodsSprite);
			}
			sprite.setSequence(spriteFrame);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

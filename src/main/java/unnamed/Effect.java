package unnamed;

/**
 * A skill or special attack cast by source. A player skill (setSkill) carries the skill's numbers
 * and the sprite drawn on the caster while it plays; a passive skill also carries its buff (chance,
 * duration, stat operations), which GameScreen applies and counts down. An enemy special (setKind)
 * owns its bullets: once GameScreen adds the effect to its list, update() flies them and paint()
 * draws them, and the effect stays alive until the last bullet is gone.
 */
public final class Effect
{
	// Sprite and image name of each skill type; enemy specials and GameScreen's enemy shots use them too.
	public static String[] spriteNames={
		"skill/s0","skill/s1","skill/s2","skill/s3","skill/s4","skill/s5","skill/s6","skill/s7","skill/s8",
		"skill/s9","skill/s10","skill/s11","skill/s12","skill/s13","skill/s14","skill/s15","skill/s16","skill/s17",
		"skill/s18","skill/s19","skill/s20","skill/s21","skill/s22","skill/s23","skill/s24","skill/s25","skill/s26",
		"skill/s27","skill/s28","skill/s29","skill/s30","skill/s31","skill/s32","skill/s33","skill/s34","skill/s35"};
	// Buff sprites; entry 6 is the aura shown on the player when a passive skill fires.
	public static String[] effectNames={"effect/e0","effect/e1","effect/e2","effect/e3","effect/e4","effect/e5","effect/e6"};

	public GameScreen host;
	public MotionController source;
	// Skill type 1-35, or the kind of an enemy special.
	public byte type;
	public Sprite sprite;
	public boolean alive;
	public MotionController[] bullets;
	// Damage in percent of the source's attack.
	public int power=100;
	// 6 knocks the target back by rank*12.
	public byte effectType;
	public byte rank;
	// Passive buff: percent chance to fire when its cooldown is over.
	public byte chance;
	// Passive buff: aura sequence + 1, 0 for no aura.
	public byte auraSequence;
	// Passive buff: frames left and frames it lasts.
	public int remaining;
	public int duration;
	// Passive buff operations: {operation, 1 if value is a percentage, value}.
	public int[][] ops;
	// What the running buff added to attack, defence and speed, and its stun flag, taken back when it ends.
	public short attackDelta;
	public short defenseDelta;
	public short speedDelta;
	public byte stunFlag;

	public Effect(GameScreen host,MotionController source)
	{
		this.host=host;
		this.source=source;
	}

	/**
	 * Takes the numbers of a skill: kind is the type, level the rank, damage the power,
	 * effectType, chance and auraSequence their namesakes, duration the buff
	 * length in frames, and extra the buff operations as "op,percent,value" items separated by
	 * '|'. Skills other than passive ones (slot 2) load the sprite of their type.
	 */
	public void setSkill(SkillData skill)
	{
		type=skill.kind;
		rank=skill.level;
		power=skill.damage;
		effectType=skill.effectType;
		chance=skill.chance;
		auraSequence=skill.auraSequence;
		duration=skill.duration;
		String[] items=GameUtils.splitString(skill.extra,'|');
		if(items==null)
			ops=new int[0][3];
		else
		{
			ops=new int[items.length][3];
			for(int i=0;i<items.length;i++)
			{
				String[] fields=GameUtils.splitString(items[i],',');
				for(int j=0;j<3;j++)
					ops[i][j]=Integer.parseInt(fields[j]);
			}
		}
		if(skill.slot!=2)
			sprite=Gfx.loadSprite(spriteNames[type]+".sprite",spriteNames[type]);
	}

	/**
	 * Sets up an enemy special of the given kind: one bullet with the kind's sprite leaves the
	 * source and flies to where the player stands, the longer axis at 6 pixels a frame, as
	 * GameScreen aims its enemy shots. Its sequence follows the source's facing.
	 */
	public void setKind(int kind)
	{
		type=(byte)kind;
		alive=true;
		// Enemy.update advances the sprite of its partner effect every frame.
		sprite=Gfx.loadSprite(spriteNames[kind]+".sprite",spriteNames[kind]);
		Enemy target=GameScreen.player;
		MotionController bullet=new MotionController(host);
		bullet.setPosition(source.x,source.y-5);
		bullet.sprite=Gfx.loadSprite(spriteNames[kind]+".sprite",spriteNames[kind]);
		bullet.targetX=target.x;
		bullet.targetY=target.y;
		int distX=Math.abs(target.x-bullet.x);
		int distY=Math.abs(target.y-bullet.y);
		if(distX>=distY)
		{
			bullet.stepX=6;
			bullet.stepY=(byte)(distY/Math.max(1,distX/bullet.stepX));
			bullet.tick=Math.max(1,distX/bullet.stepX);
		}
		else
		{
			bullet.stepY=6;
			bullet.stepX=(byte)(distX/Math.max(1,distY/bullet.stepY));
			bullet.tick=Math.max(1,distY/bullet.stepY);
		}
		if(target.x<bullet.x)
			bullet.stepX=(byte)-bullet.stepX;
		if(target.y<bullet.y)
			bullet.stepY=(byte)-bullet.stepY;
		// Sequences 0-3 face down, left, up and right, as on the caster's skill sprites.
		if(source.direction==1)
			bullet.setAction(0);
		else if(source.direction==2)
			bullet.setAction(1);
		else if(source.direction==0)
			bullet.setAction(2);
		else if(source.direction==3)
			bullet.setAction(3);
		bullets=new MotionController[]{bullet};
	}

	/**
	 * Moves every bullet one frame. A bullet ends when its flight frames (tick) run out or when
	 * it has hit and stops there (hasHit, set by GameScreen); with no bullet left the effect dies.
	 */
	public void update()
	{
		int left=0;
		for(int i=0;i<bullets.length;i++)
		{
			MotionController bullet=bullets[i];
			if(bullet==null)
				continue;
			bullet.update();
			bullet.x+=bullet.stepX;
			bullet.y+=bullet.stepY;
			if(bullet.hasHit||--bullet.tick<=0)
				bullets[i]=null;
			else
				left++;
		}
		if(left==0)
			alive=false;
	}

	public void paint()
	{
		for(int i=0;i<bullets.length;i++)
			if(bullets[i]!=null)
				bullets[i].draw(bullets[i].x-GameScreen.mapData.getCameraX(),bullets[i].y-GameScreen.mapData.getCameraY());
	}
}

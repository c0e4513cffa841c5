package unnamed;

public class MotionController{
	public boolean enabled;
	//速度
	public short width=20;
	//步长
	public short height=10;
	public short typeId;
	//模式
	public byte direction;
	public short x;
	public short y;	
	public byte action;
	//选中的角色
	public byte slideDirection=-1;
	//初始坐标
	public short targetX;
	public short targetY;
	//目标点坐标
	public short agility;
	public short endY;	
	public short minValue;	
	public short defense;
	
	public int tick;
	public boolean hasHit;
	public boolean paused;
	//移动方向
	public byte kind;
	
	public boolean active=true;
	public byte stepX=6;
	public byte stepY=6;
	public short delay;
	public byte phase;
	public boolean useFixedZ;
	public short fixedZ=-1;
	//当前动作播放完后切换到的动作，-1表示无
	public byte pendingAction=-1;
	public GameScreen screen;
		
	public Sprite sprite;
	//绘制时的纵向偏移
	public byte offset;

	public MotionController(GameScreen host ){
		this.screen=host;
	}
	public final void setPosition(int x, int y) {		
		this.x = (short)x;
		this.y = (short)y;
	}
	
	public void setAction(int index){
		// Indices at or past the driver's sequence count are only reported to the console, and the
		// current sequence stays; negative indices are not checked here.
		if (index>=sprite.getSequenceCount()) {
			System.out.println("动作设置错误  "+this+" "+index);
			return;
		}
		sprite.setSequence(index);
	}	
	public void update(){
		// Nothing advances until a driver is attached and reports loaded.
		if (sprite==null||!sprite.loaded) {
			return;
		}
		sprite.update();
		// A queued action replaces the current one only once the current sequence has finished a
		// loop, and it is then reset to -1 so it is applied once.
		if (this.pendingAction!=-1&&sprite.animEnded()) {
			sprite.setSequence(pendingAction);
			pendingAction=-1;
		}
	}

	public void draw(int x,int y) {
		if (sprite==null) {
			return;
		}
        // Both branches add offset to y; fixedZ is passed as z only when useFixedZ is
        // set.
        if (useFixedZ) {

            sprite.draw(x, y+offset, fixedZ);
        } else {
            sprite.drawAtPosition(x, y+offset);
        }
	}

	/**
	 * Unlike draw, offset is not added to y here.
	 */
	public void drawAt(int x,int y,int z){
		if (sprite==null) {
			return;
		}
		sprite.draw(x,y,z);
	}
}

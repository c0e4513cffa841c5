/*
 * Drives a map character through per-tick update and draw calls: update dispatches on the
 * inherited action state (0 idle with optional patrol, 1 free walk, 10 scripted animation, 30
 * scripted route, 40 direct walk to a target), while setAction only picks the sprite sequence.
 * Routes are strings of two-character steps that setRoute splits and advanceRoute consumes, moving
 * toward targets 16 pixels per unit and, for patrols, halting when the player blocks or talks.
 * Scripts reach the character through onEvent. Directions are 0 up, 1 down, 2 left, 3 right;
 * sequences 0–3 are idle poses and 4–7 walking poses.
 */
package unnamed;

import java.util.Vector;

public class MapCharacter extends MotionController implements Listener
{
    public boolean stopped;
    public Actor touchScript;
    public String label;
    /**
     * Script actor whose consumed flag is cleared when it starts a route and set when that route
     * ends; null when the caller did not ask to be notified.
     */
    private Actor routeOwner;
    /**
     * When true, a route step shows the walking sequence matching the movement and updates
     * direction; when false the opposite walking sequence is shown and direction is left as it
     * was.
     */
    private boolean turnInPlace;
    /**
     * Two-character steps such as "D3", a direction letter then a digit count of 16-pixel units;
     * set to null once a route finishes.
     */
    private String[] routeSteps;
    private byte stepIndex;
    /**
     * 1 means parse and set up the next step, 2 means moving toward that step's target.
     */
    private byte routeState;
    /**
     * Direction to face once the route ends; setRoute fills it, and case 40 skips turning when it
     * is -1.
     */
    public byte idleAction;
    /**
     * Direction saved when a step starts and restored on every moving tick, so the step keeps its
     * heading.
     */
    private byte lastDirection;
    public short homeX;
    public short homeY;
    public boolean patrolling;
    /**
     * Stored in pairs: the route string of route i at index 2i and a byte[] of candidate
     * next-route indices at 2i+1.
     */
    public Vector patrolRoutes;
    /**
     * One pause per route, parallel to the pairs; its absolute value is the idle tick count, and a
     * negative value makes the route be walked back in reverse before the patrol moves on.
     */
    public byte[] pauseTimes;
    /**
     * Counts idle ticks down; once it is at or below zero, every idle tick picks another route.
     */
    private byte pauseCounter;
    private byte patrolIndex;
    /**
     * True after a reversed return walk, so the next pick advances instead of reversing again.
     */
    private boolean waiting;
    private Sprite lookSprite;
    /**
     * Sequence the look sprite returns to after its current animation ends.
     */
    private byte lookSequence;
    /**
     * Sprite height, refreshed on each draw, used to place overlays above the head.
     */
    public short headOffset;
    public int totalPower;
    private byte scheduledAction;
    private boolean actionStarted;
    /**
     * -1 means hold the last frame after the scheduled animation; any other value is the sequence
     * to switch to afterwards.
     */
    public byte nextAction;
    /**
     * While set, draw skips every odd tick so the character blinks; past chaseLimit ticks it
     * either stops blinking or, with giveUpWhenStuck, stops drawing.
     */
    public boolean chasing;
    public byte chaseTicks;
    public byte chaseLimit;
    public boolean giveUpWhenStuck;
    public boolean headingToTarget;
    public Sprite emergeSprite;
    public Sprite touchSprite;
    public short emergedHeight;
    public boolean active2;
    public Sprite shadowSprite;
    public byte animOffset;
    /**
     * While true, each route tick places the player one pixel below this character.
     */
    public boolean moving;
    public boolean flashing;
    public byte flashFrames;
    public byte flashPhase;
    public boolean flashVisible;
    public byte actionIndex;
    
    /**
     * Starts with no pending follow-up sequence (-1), a blink limit of 10 ticks and kind 1.
     */
    public MapCharacter(final GameScreen host) {
        super(host);
        this.stopped = false;
        this.label = "";
        this.turnInPlace = true;
        this.waiting = true;
        this.headOffset = 0;
        this.nextAction = -1;
        this.chaseLimit = 10;
        this.kind = 1;
    }
    
    /**
     * A new look sprite starts on its last sequence; passing null removes the overlay.
     */
    public final void setLookSprite(final Sprite lookSprite) {
        if ((this.lookSprite = lookSprite) != null) {
            this.lookSprite.setSequence(this.lookSprite.getSequenceCount() - 1);
        }
    }
    
    /**
     * Stores the sequence to return to; only 5 is applied at once, other values take effect when
     * the current animation ends in draw. Without a look sprite it only shows a tip.
     */
    public final void setLookSequence(final int lookSequence) {
        if (this.lookSprite != null) {
            this.lookSequence = (byte)lookSequence;
            if (lookSequence == 5) {
                this.lookSprite.setSequence(lookSequence);
            }
        }
        else {
            GameCanvas.showTip("setLookAction wrong: null");
        }
    }
    
    /**
     * Draws the base sprite, moves the shadow to the same spot, then at most one head overlay: the
     * look sprite, or else the touch sprite while idle and not the current dialog.
     */
    public void draw(final int x, final int y) {
        if (this.chasing) {
            // With chaseLimit 10 and chaseTicks starting at 0, ticks 1, 3, ... 11 are skipped; the
            // next call finds 11 > 10 and either returns every time, since chaseTicks no longer
            // grows, or ends the blinking.
            if (this.chaseTicks > this.chaseLimit) {
                if (this.giveUpWhenStuck) {
                    return;
                }
                this.chasing = false;
            }
            ++this.chaseTicks;
            if (this.chaseTicks % 2 == 1) {
                return;
            }
        }
        super.draw(x, y);
        if (this.shadowSprite != null) {
            this.shadowSprite.update();
            this.shadowSprite.setPosition(x, y);
        }
        if (this.sprite != null) {
            this.headOffset = (short)this.sprite.getHeight();
        }
        if (this.lookSprite != null) {
            this.lookSprite.update();
            // Depth is fixedZ when useFixedZ is set, otherwise the character's y, so the overlay
            // sorts together with its owner.
            if (this.useFixedZ) {
                this.lookSprite.draw(x, y - this.headOffset, this.fixedZ);
            }
            else {
                this.lookSprite.draw(x, y - this.headOffset, y);
            }
            // Once a one-off look animation finishes, fall back to the stored sequence.
            if (this.lookSprite.animEnded()) {
                this.lookSprite.setSequence(this.lookSequence);
            }
        }
        else if (this.action == 0 && GameScreen.currentDialog != this && this.touchSprite != null) {
            this.touchSprite.update();
            // The touch sprite sits 5 pixels higher than the look sprite would.
            this.touchSprite.draw(x, y - this.headOffset - 5, y);
        }
    }
    
    public void update() {
        // The inherited update runs first, then the behaviour for the current action state.
        super.update();
        switch (this.action) {
            case 0: {
                // Idle clears paused, which enables side-stepping in state 1 and lets
                // steerToTarget reset the pose.
                this.paused = false;
                // pauseCounter counts down only while idle, so ticks spent walking a route do not
                // count.
                if (this.patrolling && --this.pauseCounter <= 0) {
                    final byte[] nextRoutes;
                    byte nextIndex;
                    // First try a random entry from the current route's next-route table; an empty
                    // table or a draw equal to the current index falls through to the fixed order.
                    // Example: table {2, 4} for route 0 may jump to route 2.
                    if ((nextRoutes = (byte[])this.patrolRoutes.elementAt((this.patrolIndex << 1) + 1)).length > 0
                            && (nextIndex = nextRoutes[GameUtils.randomBelow(nextRoutes.length)]) != this.patrolIndex) {
                        this.patrolIndex = nextIndex;
                        this.setRoute((String)this.patrolRoutes.elementAt(this.patrolIndex << 1), this.direction);
                        this.pauseCounter = (byte)Math.abs(this.pauseTimes[this.patrolIndex]);
                        this.waiting = false;
                        break;
                    }
                    // A non-negative pause, or a route just walked back, moves on to the next
                    // route in list order, wrapping to 0 after the last.
                    if (this.pauseTimes[this.patrolIndex] >= 0 || this.waiting) {
                        ++this.patrolIndex;
                        if (this.patrolIndex >= this.pauseTimes.length) {
                            this.patrolIndex = 0;
                        }
                        this.setRoute((String)this.patrolRoutes.elementAt(this.patrolIndex << 1), this.direction);
                        this.pauseCounter = (byte)Math.abs(this.pauseTimes[this.patrolIndex]);
                        this.waiting = false;
                        break;
                    }
                    // walk the current route backwards, flipping each direction
                    final String route = (String)this.patrolRoutes.elementAt(this.patrolIndex << 1);
                    // Pairs are read from the end, so "R2U1" becomes "D1L2": each letter is
                    // flipped and keeps its count. Each pass reads index i - 1, so the route must
                    // have even length.
                    final StringBuffer reversed = new StringBuffer();
                    for (int i = route.length() - 1; i >= 0; i -= 2) {
                        char flipped;
                        switch (flipped = route.charAt(i - 1)) {
                            case 'L':
                            case 'l': {
                                flipped = 'R';
                                break;
                            }
                            case 'R':
                            case 'r': {
                                flipped = 'L';
                                break;
                            }
                            case 'U':
                            case 'u': {
                                flipped = 'D';
                                break;
                            }
                            case 'D':
                            case 'd': {
                                flipped = 'U';
                                break;
                            }
                        }
                        reversed.append(flipped);
                        reversed.append(route.charAt(i));
                    }
                    this.setRoute(reversed.toString(), this.direction);
                    this.pauseCounter = (byte)Math.abs(this.pauseTimes[this.patrolIndex]);
                    this.waiting = true;
                }
                break;
            }
            // Free walk: one step in the facing direction through the screen, plus a perpendicular
            // step when not paused and slideDirection is set.
            case 1: {
                switch (this.direction) {
                    case 0: {
                        this.setAction(6 + this.animOffset);
                        this.screen.moveActor(this, 0, -this.stepY);
                        if (!this.paused && this.slideDirection != -1) {
                            // For vertical walking, slideDirection 2 slides left and any other
                            // value slides right; the sprite shows the sliding direction's walk
                            // sequence without animOffset.
                            this.setAction((this.slideDirection == 2) ? 5 : 7);
                            this.screen.moveActor(this, (this.slideDirection == 2) ? (-this.stepX) : this.stepX, 0);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        this.setAction(4 + this.animOffset);
                        this.screen.moveActor(this, 0, this.stepY);
                        if (!this.paused && this.slideDirection != -1) {
                            this.setAction((this.slideDirection == 2) ? 5 : 7);
                            this.screen.moveActor(this, (this.slideDirection == 2) ? (-this.stepX) : this.stepX, 0);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        this.setAction(5 + this.animOffset);
                        this.screen.moveActor(this, -this.stepX, 0);
                        if (!this.paused && this.slideDirection != -1) {
                            this.setAction((this.slideDirection == 0) ? 6 : 4);
                            this.screen.moveActor(this, 0, (this.slideDirection == 0) ? (-this.stepY) : this.stepY);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        this.setAction(7 + this.animOffset);
                        this.screen.moveActor(this, this.stepX, 0);
                        if (!this.paused && this.slideDirection != -1) {
                            this.setAction((this.slideDirection == 0) ? 6 : 4);
                            this.screen.moveActor(this, 0, (this.slideDirection == 0) ? (-this.stepY) : this.stepY);
                            break;
                        }
                        break;
                    }
                }
                // Re-aims, or stops on arrival, each tick while heading toward a target.
                this.steerToTarget(this.targetX, this.targetY);
                break;
            }
            // Scripted animation: repeat the scheduled sequence until it ends, then on the next
            // tick hold its last frame or switch to nextAction and return to idle.
            case 10: {
                if (this.actionStarted) {
                    if (this.nextAction == -1) {
                        this.sprite.setFrame(this.sprite.getFrameCount() - 1);
                        if (this.shadowSprite != null) {
                            this.shadowSprite.setFrame(this.shadowSprite.getFrameCount() - 1);
                        }
                        break;
                    }
                    this.setAction(this.nextAction);
                    // action is the behaviour state, separate from the sprite sequence set just
                    // above.
                    this.action = 0;
                    this.nextAction = -1;
                    break;
                }
                this.setAction(this.scheduledAction);
                if (this.sprite.animEnded()) {
                    this.actionStarted = true;
                }
                break;
            }
            // Route following: paused keeps steerToTarget from resetting the pose while
            // advanceRoute moves the character.
            case 30: {
                this.paused = true;
                this.advanceRoute();
                break;
            }
            // Direct walk: x and y change here without going through screen.moveActor.
            case 40: {
                this.paused = true;
                switch (this.direction) {
                    case 0: {
                        this.setAction(6);
                        this.y -= this.stepY;
                        break;
                    }
                    case 1: {
                        this.setAction(4);
                        this.y += this.stepY;
                        break;
                    }
                    case 2: {
                        this.setAction(5);
                        this.x -= this.stepX;
                        break;
                    }
                    case 3: {
                        this.setAction(7);
                        this.x += this.stepX;
                        break;
                    }
                }
                this.steerToTarget(this.targetX, this.targetY);
                // On arrival, if a script holder is waiting, face idleAction when it is set, then
                // mark the holder consumed and clear it.
                if (!this.headingToTarget && GameScreen.activeHolder != null) {
                    if (this.idleAction != -1) {
                        this.direction = this.idleAction;
                        this.resumeIdle(true);
                    }
                    GameScreen.activeHolder.consumed = true;
                    GameScreen.activeHolder = null;
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Called each tick in state 30. State 1 parses the next step and sets a target; state 2 moves
     * toward it and goes back to state 1 once the target is reached.
     */
    private void advanceRoute() {
        if (this.routeState == 1) {
            // All steps done: face idleAction, go idle, notify the route owner and drop the route.
            if (this.stepIndex >= this.routeSteps.length) {
                this.direction = this.idleAction;
                this.resumeIdle(true);
                if (this.routeOwner != null) {
                    this.routeOwner.consumed = true;
                    // For kind 3, the owner's completion also copies the screen's resumeFlag into
                    // GameScreen.copyMode.
                    if (this.kind == 3) {
                        GameScreen.copyMode = this.screen.resumeFlag;
                    }
                }
                this.moving = false;
                this.routeSteps = null;
                return;
            }
            final char dir = this.routeSteps[this.stepIndex].charAt(0);
            int steps;
            // The count is the digit value of the second character (char minus '0'); anything
            // outside 0–9 shows a tip and leaves the step where it is.
            if ((steps = (this.routeSteps[this.stepIndex].charAt(1)) - 48) < 0 || steps > 9) {
                GameCanvas.showTip(new StringBuffer().append("routeLogic step wrong:").append(this.routeSteps[this.stepIndex]).toString());
                return;
            }
            // merge consecutive steps in the same direction
            for (int next = this.stepIndex + 1; next < this.routeSteps.length && this.routeSteps[next].charAt(0) == dir; ++next) {
                ++this.stepIndex;
                // Only identical letters merge, so "D2D3" becomes 5 units but "D2d3" stays two
                // steps; stepIndex ends on the last merged step.
                steps += this.routeSteps[next].charAt(1) - 48;
            }
            // Each unit is 16 pixels (steps << 4), so "D2D3" targets y + 80. A count of 0 only
            // shows the idle pose for that side and moves to the next step without setting a
            // target.
            switch (dir) {
                case 'D':
                case 'd': {
                    if (steps == 0) {
                        if (this.turnInPlace) {
                            this.setAction(0);
                        }
                        ++this.stepIndex;
                        break;
                    }
                    if (this.turnInPlace) {
                        this.setAction(4);
                        this.direction = 1;
                    }
                    else {
                        this.setAction(6);
                    }
                    this.setTarget(this.x, this.y + (steps << 4));
                    this.routeState = 2;
                    break;
                }
                case 'U':
                case 'u': {
                    if (steps == 0) {
                        if (this.turnInPlace) {
                            this.setAction(2);
                        }
                        ++this.stepIndex;
                        break;
                    }
                    if (this.turnInPlace) {
                        this.setAction(6);
                        this.direction = 0;
                    }
                    else {
                        this.setAction(4);
                    }
                    this.setTarget(this.x, this.y - (steps << 4));
                    this.routeState = 2;
                    break;
                }
                case 'R':
                case 'r': {
                    if (steps == 0) {
                        if (this.turnInPlace) {
                            this.setAction(3);
                        }
                        ++this.stepIndex;
                        break;
                    }
                    if (this.turnInPlace) {
                        this.setAction(7);
                        this.direction = 3;
                    }
                    else {
                        this.setAction(5);
                    }
                    this.setTarget(this.x + (steps << 4), this.y);
                    this.routeState = 2;
                    break;
                }
                case 'L':
                case 'l': {
                    if (steps == 0) {
                        if (this.turnInPlace) {
                            this.setAction(1);
                        }
                        ++this.stepIndex;
                        break;
                    }
                    if (this.turnInPlace) {
                        this.setAction(5);
                        this.direction = 2;
                    }
                    else {
                        this.setAction(7);
                    }
                    this.setTarget(this.x - (steps << 4), this.y);
                    this.routeState = 2;
                    break;
                }
                // An unknown letter shows a tip and leaves routeState and stepIndex as they are.
                default: {
                    GameCanvas.showTip(new StringBuffer().append("routeLogic dir wrong:").append(this.routeSteps[this.stepIndex]).toString());
                    break;
                }
            }
            this.lastDirection = this.direction;
        }
        else if (this.routeState == 2) {
            this.direction = this.lastDirection;
            final short prevX = this.x;
            final short prevY = this.y;
            if (this.x < this.targetX) {
                this.x = (short)Math.min(this.x + this.stepX, this.targetX);
            }
            else if (this.x > this.targetX) {
                this.x = (short)Math.max(this.x - this.stepX, this.targetX);
            }
            if (this.y < this.targetY) {
                this.y = (short)Math.min(this.targetY, this.y + this.stepY);
            }
            else if (this.y > this.targetY) {
                this.y = (short)Math.max(this.targetY, this.y - this.stepY);
            }
            // A patrol walker stops while it is the current dialog, turning to face the player
            // (XOR 1 maps 0↔1 and 2↔3), or while the player, not stopped, overlaps it; a stopped
            // tick undoes the move and shows the idle pose.
            if (this.patrolling) {
                boolean halted = false;
                if (GameScreen.currentDialog == this) {
                    this.direction = (byte)(GameScreen.player.direction ^ 0x1);
                    halted = true;
                }
                if (GameScreen.player.stopped || !GameScreen.collidesWith(this, GameScreen.player)) {
                    // idleAction follows the walking direction, so the character ends facing the
                    // way it last walked.
                    this.idleAction = this.direction;
                    if (this.direction == 1) {
                        this.setAction(4);
                    }
                    else if (this.direction == 0) {
                        this.setAction(6);
                    }
                    else if (this.direction == 2) {
                        this.setAction(5);
                    }
                    else if (this.direction == 3) {
                        this.setAction(7);
                    }
                }
                else {
                    halted = true;
                }
                if (halted) {
                    this.x = prevX;
                    this.y = prevY;
                    if (this.direction == 1) {
                        this.setAction(0);
                    }
                    else if (this.direction == 0) {
                        this.setAction(2);
                    }
                    else if (this.direction == 2) {
                        this.setAction(1);
                    }
                    else if (this.direction == 3) {
                        this.setAction(3);
                    }
                }
            }
            // Exact equality ends the step, which the clamping above makes reachable; halted ticks
            // leave the step pending.
            if (this.x == this.targetX && this.y == this.targetY) {
                ++this.stepIndex;
                this.routeState = 1;
            }
        }
        if (this.moving) {
            GameScreen.player.setPosition(this.x, this.y + 1);
        }
    }
    
    public final void setTarget(final int x, final int y) {
        this.targetX = (short)x;
        this.targetY = (short)y;
    }
    
    /**
     * Handles script commands by name, reading arguments from the calling actor in the order
     * shown; unknown names are ignored.
     */
    public final void onEvent(final Actor actor, final String event) {
        if (event.equals("addToMap")) {
            GameScreen.addNpc(this);
        }
        else if (event.equals("initKSpriteX")) {
            // The first string read is tracked by Gfx as the image name, yet it is passed as the
            // second argument to loadSprite.
            final String imageName = actor.readString();
            this.sprite = Gfx.loadSprite(actor.readString(), imageName);
            Gfx.trackSprite(imageName);
        }
        else if (event.equals("faceToPlayer")) {
            this.direction = 1;
            this.setAction(0);
        }
        else if (event.equals("backToPlayer")) {
            this.setAction(0);
        }
        else if (event.equals("setAction")) {
            this.setAction(actor.readInt());
        }
        else if (event.equals("getId")) {
            actor.setResult(this.typeId);
        }
        else if (event.equals("setRoute")) {
            // Arguments come in order: idle direction, turnInPlace, whether to notify the caller,
            // then the route string.
            final int idleDir = actor.readInt();
            this.turnInPlace = actor.readBoolean();
            final boolean notifyOwner = actor.readBoolean();
            final String route = actor.readString();
            final boolean turnInPlace = this.turnInPlace;
            this.setRoute(route, idleDir);
            this.turnInPlace = turnInPlace;
            if (!notifyOwner) {
                this.routeOwner = null;
            }
            else {
                // Clearing consumed here lets advanceRoute set it again when the route ends.
                this.routeOwner = actor;
                this.routeOwner.consumed = false;
            }
        }
        else if (event.equals("moveTo")) {}
        else if (event.equals("setSpeed")) {
            // Script order is stepY then stepX, the reverse of setSpeed's parameters.
            this.stepY = (byte)actor.readInt();
            this.stepX = (byte)actor.readInt();
        }
    }
    
    /**
     * Appends a route with its pause and next-route table and grows pauseTimes by one; after two
     * calls the vector holds 4 elements and pauseTimes 2. Only the first call sets pauseCounter,
     * and every call turns patrolling on.
     */
    public final void addPatrolRoute(final String route, final int pause, final byte[] nextRoutes) {
        if (this.patrolRoutes == null) {
            this.patrolRoutes = new Vector();
            this.pauseTimes = new byte[0];
            this.pauseCounter = (byte)Math.abs(pause);
        }
        this.patrolling = true;
        this.patrolRoutes.addElement(route);
        this.patrolRoutes.addElement(nextRoutes);
        final byte[] previous = this.pauseTimes;
        this.pauseTimes = new byte[this.patrolRoutes.size() / 2];
        System.arraycopy(previous, 0, this.pauseTimes, 0, previous.length);
        this.pauseTimes[this.pauseTimes.length - 1] = (byte)pause;
    }
    
    /**
     * Splits an even-length route into two-character steps and starts state 30 at step 0; an odd
     * length shows a tip and changes nothing. Example: "U3L1" gives ["U3", "L1"]. An idle of -1
     * keeps the current direction as the final facing.
     */
    private void setRoute(final String route, final int idle) {
        final int length;
        if (((length = route.length()) & 0x1) != 0x0) {
            GameCanvas.showTip(new StringBuffer().append("setRoute wrong:").append(route).toString());
            return;
        }
        this.routeSteps = new String[length >> 1];
        for (int i = 0; i < this.routeSteps.length; ++i) {
            this.routeSteps[i] = route.substring(i << 1, (i << 1) + 2);
        }
        this.stepIndex = 0;
        this.routeState = 1;
        if (idle == -1) {
            this.idleAction = this.direction;
        }
        else {
            this.idleAction = (byte)idle;
        }
        this.action = 30;
    }
    
    /**
     * Acts only while headingToTarget. Arrival needs the x gap below stepX or half the width and
     * the y gap at most stepY or below half the height. Otherwise horizontal moves win: with width
     * 16, stepX 2, x 100 and target 120, the gap -20 is at most -8, so direction becomes 3.
     */
    private void steerToTarget(final int targetX, final int targetY) {
        if (this.headingToTarget) {
            if ((Math.abs(this.x - targetX) < this.stepX || Math.abs(this.x - targetX) < this.width / 2) && (Math.abs(this.y - targetY) <= this.stepY || Math.abs(this.y - targetY) < this.height / 2)) {
                this.headingToTarget = false;
                this.resumeIdle(true);
            }
            else if (this.x - targetX <= -(this.width / 2) && Math.abs(this.x - targetX) >= this.stepX) {
                this.direction = 3;
            }
            else if (this.x - targetX >= this.width / 2 && Math.abs(this.x - targetX) >= this.stepX) {
                this.direction = 2;
            }
            else if (this.y - targetY <= -(this.height / 2) && Math.abs(this.y - targetY) >= this.stepY) {
                this.direction = 1;
            }
            else if (this.y - targetY >= this.height / 2 && Math.abs(this.y - targetY) >= this.stepY) {
                this.direction = 0;
            }
            // When not paused, every call applies the idle pose for the new direction and resets
            // action to 0.
            if (!this.paused) {
                this.resumeIdle(true);
            }
        }
    }
    
    /**
     * Switches to idle state with the idle sequence for the direction plus animOffset; without
     * force it acts only from walk state 1.
     */
    public void resumeIdle(final boolean force) {
        if (this.action == 1 || force) {
            this.action = 0;
            if (this.direction == 1) {
                this.setAction(0 + this.animOffset);
            }
            else if (this.direction == 0) {
                this.setAction(2 + this.animOffset);
            }
            else if (this.direction == 2) {
                this.setAction(1 + this.animOffset);
            }
            else if (this.direction == 3) {
                this.setAction(3 + this.animOffset);
            }
        }
    }
    
    public final void setSpeed(final int stepX, final int stepY) {
        this.stepX = (byte)stepX;
        this.stepY = (byte)stepY;
    }
    
    /**
     * Plays actionId once in state 10; a nextAction of -1 holds its last frame instead of
     * returning to idle.
     */
    public final void scheduleAction(final int actionId, final int nextAction) {
        this.scheduledAction = (byte)actionId;
        this.actionStarted = false;
        this.nextAction = (byte)nextAction;
        this.setAction(this.scheduledAction);
        this.action = 10;
    }
    
    /**
     * Only fills an empty slot or clears it; a non-null sprite never replaces another.
     */
    public final void setTouchSprite(final Sprite touchSprite) {
        if (this.touchSprite == null || touchSprite == null) {
            this.touchSprite = touchSprite;
        }
    }
    
    /**
     * Sets the sprite sequence, not the action state; indices at or past the sprite's sequence
     * count are ignored, and the shadow mirrors the body.
     */
    public void setAction(final int sequence) {
        if (this.sprite != null) {
            if (sequence >= this.sprite.getSequenceCount()) {
                return;
            }
            this.sprite.setSequence(sequence);
            if (this.shadowSprite != null) {
                this.shadowSprite.setSequence(sequence);
            }
        }
    }
}

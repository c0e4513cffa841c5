/*
 * Runs one loaded script as an array of call, branch, jump and end steps, with labels mapping
 * names to step indices. execute walks the steps from pc. A call pushes its arguments, clears
 * reply and hands control to a Listener, which pops the arguments with the read methods and
 * answers through reply. A branch tests that reply. jump restarts the script at a label and
 * activates this actor with SceneManager.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

//脚本 一个载入的脚本文件和它的执行位置
public final class Actor {
    static final byte CALL = 0;
    static final byte IF = 1;
    static final byte GOTO = 2;
    static final byte END = 3;

    //一行脚本: 调用 分支 跳转 结束
    static final class Step {
        byte kind;
        String target;
        String name;
        Object[] args;
        int to;
    }

    //命令的返回值 kind 0:int 1:boolean 2:String
    public static final class Reply {
        public int kind;
        public int value;
        public String text;
    }

    //运行标志 false时脚本停在下一条命令 等待别处置回true
    public boolean consumed;
    public final Reply reply;
    private final Listener owner;
    private final Step[] steps;
    private final Hashtable labels;
    private final Vector stack;
    private int pc;

    Actor(Listener owner, Step[] steps, Hashtable labels) {
        this.owner = owner;
        this.steps = steps;
        this.labels = labels;
        stack = new Vector();
        reply = new Reply();
        consumed = true;
    }

    /**
     * Last in, first out: for args {5, "a"} a listener calls readString first, then readInt.
     */
    private Object pop() {
        Object o = stack.lastElement();
        stack.removeElementAt(stack.size() - 1);
        return o;
    }

    public final int readInt() {
        return ((Integer) pop()).intValue();
    }

    public final String readString() {
        return (String) pop();
    }

    public final boolean readBoolean() {
        return ((Boolean) pop()).booleanValue();
    }

    public final void setResult(int value) {
        reply.kind = 0;
        reply.value = value;
    }

    public final void returnBoolean(boolean value) {
        reply.kind = 1;
        reply.value = value ? 1 : 0;
    }

    //从标签处(重新)开始 下一次tick执行
    public final void jump(String label) {
        Integer at = (Integer) labels.get(label);
        if (at == null) {
            throw new RuntimeException("no label " + label);
        }
        pc = at.intValue();
        // Clearing here drops any arguments that were pushed but never read before the restart.
        stack.removeAllElements();
        consumed = true;
        SceneManager.getInstance().activate(this);
    }

    //执行到被挂起或结束 结束时返回false
    final boolean execute(Hashtable listeners) {
        while (consumed) {
            if (pc >= steps.length) {
                return false;
            }
            Step step = steps[pc++];
            switch (step.kind) {
                case CALL:
                    for (int i = 0; i < step.args.length; i++) {
                        stack.addElement(step.args[i]);
                    }
                    // Cleared so that a command which sets no result branches against int 0 and
                    // empty text.
                    reply.kind = 0;
                    reply.value = 0;
                    reply.text = "";
                    // A null target means the script's owner; otherwise the listener is looked up
                    // by name.
                    Listener l = step.target == null ? owner : (Listener) listeners.get(step.target);
                    l.onEvent(this, step.name);
                    stack.removeAllElements();
                    break;
                case IF:
                    Object v = step.args[0];
                    // A String argument is compared with reply.text, a Boolean as 1 or 0 with
                    // reply.value: after returnBoolean(true) the value is 1, so Boolean.TRUE
                    // branches to step.to.
                    if (v instanceof String ? v.equals(reply.text)
                            : reply.value == (v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Integer) v).intValue())) {
                        pc = step.to;
                    }
                    break;
                case GOTO:
                    pc = step.to;
                    break;
                // END, and any other kind, ends the script.
                default:
                    return false;
            }
        }
        return true;
    }
}

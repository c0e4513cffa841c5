/*
 * Keeps named Listeners and a list of active script Actors, turns script resources into Actors,
 * and runs the active ones each frame. loadScript makes one Actor.Step per meaningful line, maps
 * ":label" lines to step indices and patches goto/if targets, then builds the Actor from the
 * owner, steps and labels. activate or show put an Actor on the active list; tick calls execute on
 * each with the listener table and drops it when execute returns false.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

//脚本管理 按名字登记监听者 载入脚本 每帧执行活动的脚本
public final class SceneManager {
    private static SceneManager instance;
    /**
     * Keyed by registered name; registering the same name again replaces the earlier listener.
     */
    private final Hashtable listeners;
    private final Vector active;

    private SceneManager() {
        listeners = new Hashtable();
        active = new Vector();
    }

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    public final void register(Listener listener, String name) {
        listeners.put(name, listener);
    }

    final void activate(Actor script) {
        // Duplicates are skipped so a script is executed at most once per tick.
        if (!active.contains(script)) {
            active.addElement(script);
        }
    }

    //每帧调用 活动脚本各自执行到挂起或结束
    public static void tick() {
        SceneManager m = getInstance();
        // The loop runs over a snapshot so execute may activate, show or clear scripts; the
        // contains check skips any removed meanwhile.
        Actor[] list = new Actor[m.active.size()];
        m.active.copyInto(list);
        for (int i = 0; i < list.length; i++) {
            if (m.active.contains(list[i]) && !list[i].execute(m.listeners)) {
                m.active.removeElement(list[i]);
            }
        }
    }

    //只留下这个脚本
    public static void show(Actor script) {
        clear();
        getInstance().activate(script);
    }

    public static void clear() {
        getInstance().active.removeAllElements();
    }

    public final Actor loadScript(String path, Listener owner) throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IOException("no script " + path);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Reading stops at end of stream (-1) or a zero-length read.
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        in.close();
        String text = new String(bytes.toByteArray(), "UTF-8");

        Vector steps = new Vector();
        Hashtable labels = new Hashtable();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // Trimming also strips a trailing '\r', so CRLF files parse like LF files.
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            Actor.Step step = new Actor.Step();
            if (line.charAt(0) == ':') {
                // A label holds the index the next step will get, e.g. ":loop", "a()", "goto loop"
                // gives loop = 0 and the goto step to = 0.
                labels.put(line.substring(1).trim(), new Integer(steps.size()));
                continue;
            } else if (line.equals("end")) {
                step.kind = Actor.END;
            } else if (line.startsWith("goto ")) {
                step.kind = Actor.GOTO;
                step.name = line.substring(5).trim();
            } else if (line.startsWith("if ")) {
                // The condition is the text between "if " and the last " goto ", read by value;
                // "if true goto done" gives args {TRUE} and name "done".
                int at = line.lastIndexOf(" goto ");
                step.kind = Actor.IF;
                step.args = new Object[]{value(line.substring(3, at).trim())};
                step.name = line.substring(at + 6).trim();
            } else {
                // With no dot, dot is -1, so target is null and name is the whole head;
                // "npc.say(1,\"hi\")" gives target "npc", name "say", args {1, "hi"}.
                int open = line.indexOf('(');
                String head = line.substring(0, open).trim();
                int dot = head.indexOf('.');
                step.kind = Actor.CALL;
                step.target = dot < 0 ? null : head.substring(0, dot);
                step.name = head.substring(dot + 1);
                step.args = args(line, open + 1);
            }
            steps.addElement(step);
        }
        Actor.Step[] code = new Actor.Step[steps.size()];
        steps.copyInto(code);
        // Jumps are resolved after all lines are read, so a label may follow its goto; an unknown
        // label fails the whole load.
        for (int i = 0; i < code.length; i++) {
            if (code[i].kind == Actor.IF || code[i].kind == Actor.GOTO) {
                Integer to = (Integer) labels.get(code[i].name);
                if (to == null) {
                    throw new IOException(path + ": no label " + code[i].name);
                }
                code[i].to = to.intValue();
            }
        }
        return new Actor(owner, code, labels);
    }

    //参数表: 整数 "字符串" true/false 以逗号分开 到')'为止
    private static Object[] args(String line, int i) {
        Vector args = new Vector();
        while (true) {
            char c = line.charAt(i);
            if (c == ')') {
                break;
            } else if (c == ' ' || c == ',') {
                i++;
            } else if (c == '"') {
                StringBuffer sb = new StringBuffer();
                for (i++; (c = line.charAt(i)) != '"'; i++) {
                    if (c == '\\') {
                        c = line.charAt(++i);
                        if (c == 'n') {
                            c = '\n';
                        }
                    }
                    sb.append(c);
                }
                args.addElement(sb.toString());
                i++;
            } else {
                // An unquoted argument runs to the next comma or ')' and is converted by value.
                int end = i;
                while (line.charAt(end) != ',' && line.charAt(end) != ')') {
                    end++;
                }
                args.addElement(value(line.substring(i, end).trim()));
                i = end;
            }
        }
        Object[] a = new Object[args.size()];
        args.copyInto(a);
        return a;
    }

    /**
     * "true"/"false" become Booleans, a leading quote is read as a string through args, and
     * anything else goes to Integer.parseInt, which throws NumberFormatException on non-integers.
     */
    private static Object value(String s) {
        if (s.equals("true")) {
            return Boolean.TRUE;
        } else if (s.equals("false")) {
            return Boolean.FALSE;
        } else if (s.charAt(0) == '"') {
            return args(s + ")", 0)[0];
        }
        return new Integer(Integer.parseInt(s));
    }
}

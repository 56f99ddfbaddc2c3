/*
 * An ArrayList of argument strings for ffmpeg, with chainable addArg overloads; it renders as one
 * space-joined string or as a String array.
 */
package unnamed;

import java.util.ArrayList;

public class CommandLine extends ArrayList<String> {

    public CommandLine addArg(final String arg){
        add(arg);
        return this;
    }

    public CommandLine addArg(final int arg){
        add(arg + "");
        return this;
    }

    public CommandLine addArg(final StringBuilder arg){
        add(arg.toString());
        return this;
    }

    @Override
    public String toString(){
        // Each argument gets a leading space, so ["-i", "a.mp4"] renders as " -i a.mp4", with no
        // quoting.
        final StringBuilder sb = new StringBuilder();
        for(String s : this){
            sb.append(" ");
            sb.append(s);
        }
        return sb.toString();
    }

    public String[] toStringArray(){
        return toArray(new String[size()]);
    }

}

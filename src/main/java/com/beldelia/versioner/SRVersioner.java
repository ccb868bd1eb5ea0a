/*
 * Raises the patch part of the "version" property in __version.txt, writes it back, and generates
 * a Java class holding the new value as a constant. The constructor runs execute. read loads the
 * file into the shared prop and version fields, the patch is incremented, then save and saveJava
 * write the results. save stores the Properties that read created, so read must come first. Each
 * failure prints to stderr and stops the run.
 */
package com.beldelia.versioner;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.regex.Pattern;

public class SRVersioner {
    private Properties prop;
    private String version="";
    /**
     * Relative path, resolved against the working directory.
     */
    private String fileName = "__version.txt";

    public SRVersioner(String[] args) {
        Debugger.print("Versioning...");
        // All work happens here; the boolean result of execute is not used.
        execute();
    }

    private boolean execute(){

        CallResult result=read();
        if(result.error){
            return Debugger.error(result.message);
        }
        //Increase patch number
        String[] subs=version.split(Pattern.quote("."));
        if(subs.length<3){
            return Debugger.error("Invalid version number");
        }
        // "1.4.9" gives patch 10 and "1.4.10"; a non-numeric patch like "x" counts as 0, giving
        // "1.4.1".
        int patch=toInt(subs[2]);
        patch++;
        String newVersion=subs[0]+"."+subs[1]+"."+patch;

        prop.setProperty("version",newVersion);
        Debugger.print("New Version:"+newVersion);

        CallResult callsave= save();
        if(callsave.error) {
            return Debugger.error("Cannot save version");
        }

        // Runs only after the properties file is saved, so a failure here leaves the file already
        // bumped.
        callsave=saveJava(newVersion);
        if(callsave.error) {
            return Debugger.error("Cannot save java file");
        }

        Debugger.print("Build Version is written:"+newVersion);
        return true;
    }

    public CallResult save(){
        FileOutputStream out = null;
        try{
            out = new FileOutputStream(fileName);
            prop.store(out, null);
            return CallResult.success();
        }catch(Exception ex){
            return CallResult.error(ex.getMessage());
        }finally{
            SRCloser.close(out);
        }
    }

    /**
     * Save version as java version constant
     */
    public CallResult saveJava(String _version){
String codes="package com.beldelia.common;\r\n"+
        "public class SRVersion {\r\n" +
        "	public static String version=\"" + _version + "\";\r\n" +
        "}\r\n";


        // Resolved against the working directory; Files.write creates or truncates the file but
        // needs the parent directory to exist.
        String path="../com/beldelia/common/SRVersion.java";
        try {
            Files.write(Paths.get(path), codes.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return CallResult.error(e.getMessage());
        }
        return CallResult.success();
    }


    public CallResult read(){
        prop=new  Properties();
        InputStream input = null;

        try {
            input = new FileInputStream(fileName);

            // load a properties file
            prop.load(input);

            // get the property value
            version=prop.getProperty("version","");
        } catch (Exception ex) {
            // Every load failure gets this message; a missing key instead leaves version empty and
            // read still succeeds.
            return CallResult.error("version.txt not found");
        } finally{
            SRCloser.close(input);
        }

        return CallResult.success();
    }

    private int toInt(String text){
        try{
            // Keeps only digits and minus signs, so "7b" yields 7; empty, overflowing or malformed
            // results such as "1-2" give 0.
            return Integer.parseInt(text.replaceAll("[^\\d-]", ""));
        }catch(Exception ex){
            return 0;
        }
    }

    public static void main(String[] args) {
        new SRVersioner(args);
    }
}

/*
 * Runs the versioner's main in a separate JVM inside a temporary work folder, then checks the
 * rewritten __version.txt, the captured stdout and stderr, and the generated SRVersion.java two
 * levels above. Each test lays out the folders through run, which records the paths and output in
 * fields that the assertions and version() read afterwards. The last test calls CallResult.error
 * directly to check how it formats messages and exceptions.
 */
package com.beldelia.versioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SRVersionerTest {
    @Rule
    public TemporaryFolder temp=new TemporaryFolder();

    /**
     * Set by each call to run; version() and the assertions rely on the most recent call.
     */
    private Path work;
    private Path javaFile;
    private String out;
    private String err;

    /**
     * Lays out work/ beside com/beldelia/common/ (the latter only when _commonFolder), writes
     * __version.txt when _versionLine is not null, then runs the program's main in work/.
     */
    private void run(String _versionLine,boolean _commonFolder) throws Exception{
        // A fresh root on every call, so the two runs in patchKeepsOnlyDigitsOrStartsAtOne never
        // share files.
        Path root=temp.newFolder().toPath();
        work=Files.createDirectory(root.resolve("work"));
        javaFile=root.resolve("com/beldelia/common/SRVersion.java");
        if(_commonFolder){
            Files.createDirectories(javaFile.getParent());
        }
        if(_versionLine!=null){
            Files.write(work.resolve("__version.txt"),_versionLine.getBytes(StandardCharsets.UTF_8));
        }
        String java=Paths.get(System.getProperty("java.home"),"bin","java").toString();
        // The child JVM runs with the classes directory that loaded SRVersioner, and with work/ as
        // its directory, so the relative paths it resolves land in this layout.
        String classes=Paths.get(SRVersioner.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        File outFile=temp.newFile();
        File errFile=temp.newFile();
        Process process=new ProcessBuilder(java,"-cp",classes,SRVersioner.class.getName())
                .directory(work.toFile()).redirectOutput(outFile).redirectError(errFile).start();
        // Exit code 0 is expected even in the failing cases, which report only through stderr.
        assertEquals(0,process.waitFor());
        out=new String(Files.readAllBytes(outFile.toPath()),StandardCharsets.UTF_8);
        err=new String(Files.readAllBytes(errFile.toPath()),StandardCharsets.UTF_8);
    }

    private String version() throws IOException{
        Properties prop=new Properties();
        try(FileInputStream input=new FileInputStream(work.resolve("__version.txt").toFile())){
            prop.load(input);
        }
        return prop.getProperty("version");
    }

    @Test
    public void bumpsPatchAndWritesJavaConstant() throws Exception{
        run("version=1.2.3\n",true);
        assertEquals("1.2.4",version());
        // Console line endings are normalised, but the Java file below must use CRLF exactly.
        assertEquals("Versioning...\nNew Version:1.2.4\nBuild Version is written:1.2.4\n",out.replace("\r\n","\n"));
        assertEquals("package com.beldelia.common;\r\npublic class SRVersion {\r\n"
                +"\tpublic static String version=\"1.2.4\";\r\n}\r\n",
                new String(Files.readAllBytes(javaFile),StandardCharsets.UTF_8));
    }

    @Test
    public void missingVersionFileWritesNothing() throws Exception{
        run(null,true);
        assertEquals("version.txt not found",err.trim());
        assertFalse(Files.exists(work.resolve("__version.txt")));
        assertFalse(Files.exists(javaFile));
    }

    @Test
    public void versionOfTwoPartsWritesNothing() throws Exception{
        run("version=1.2\n",true);
        assertEquals("Invalid version number",err.trim());
        assertEquals("1.2",version());
        assertFalse(Files.exists(javaFile));
    }

    @Test
    public void missingCommonFolderLeavesVersionBumped() throws Exception{
        run("version=1.2.3\n",false);
        // Only the end of stderr is fixed, since other text may precede it; the version was
        // already saved before the Java file failed.
        assertTrue(err.trim().endsWith("Cannot save java file"));
        assertEquals("1.2.4",version());
        assertFalse(Files.exists(javaFile));
    }

    @Test
    public void patchKeepsOnlyDigitsOrStartsAtOne() throws Exception{
        // The digits of "3b" give 3, which is bumped to 4; "x" has no digits and yields 1 on the
        // second run.
        run("version=1.2.3b\n",true);
        assertEquals("1.2.4",version());
        run("version=1.2.x\n",true);
        assertEquals("1.2.1",version());
    }

    @Test
    public void errorFoldsLineBreaksAndDescribesException(){
        // Leading breaks vanish and each run of CR and LF becomes one space, so "\r\na\r\n\nb\n"
        // becomes "a b".
        assertEquals("a b",CallResult.error("\r\na\r\n\nb\n").message);
        CallResult call=CallResult.error("write\nfailed",new IOException("disk full",new IllegalStateException()));
        assertTrue(call.error);
        assertEquals("write failed",call.message);
        // Format: exception simple name, " Cause:", cause simple name, ">", message; with no cause
        // that name is empty.
        assertEquals("IOException Cause:IllegalStateException>disk full",call.exception);
        assertEquals("IOException Cause:>disk full",CallResult.error("x",new IOException("disk full")).exception);
    }
}

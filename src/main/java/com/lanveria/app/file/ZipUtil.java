/*
 * Extracts a zip archive into the directory that holds it, and packs one file into a new zip with
 * a single entry. Unzip takes the directory from the archive path at the last '/' and copies each
 * entry into a file under that directory through a 4096-byte buffer. It refuses any entry whose
 * resolved path leaves that directory. zipFile copies the source file through a 1024-byte buffer
 * into one entry named after the source file. Both report failure by return value rather than by
 * exception: false from Unzip, null from zipFile.
 */
package com.lanveria.app.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final String TAG = "ZipUtil";
    
    /** 
    * 解压到压缩包所在目录 
    * @param zipPath 压缩包路径
    */  
   public boolean Unzip(String zipPath) {  
       int BUFFER = 4096;  
       // Only '/' counts as a separator, so a path without one, such as "a.zip", returns false
       // without opening anything. For "/sdcard/g/res.zip" the output directory becomes
       // "/sdcard/g/".
       int index = zipPath.lastIndexOf("/");
       if (index != -1) {
           String paths = zipPath.substring(0,index);
           paths += "/";
           try (FileInputStream fis = new FileInputStream(zipPath);
                   ZipInputStream zis = new ZipInputStream(new BufferedInputStream(
                       fis))) {
               BufferedOutputStream dest = null;  
               ZipEntry entry;  
               byte data[];
               String strEntry;
               File target;
               File targetdir;
               // The base is canonical and ends with a separator, so a sibling such as
               // "/sdcard/g2/x" cannot pass a prefix check meant for "/sdcard/g".
               String basePath = new File(paths).getCanonicalPath() + File.separator;
               while((entry = zis.getNextEntry()) != null) { 
                   int count;  
                   data = new byte[BUFFER];  
                   strEntry = entry.getName();  
                   target = new File(paths + strEntry);  
                   // An entry named "../x.lua" resolves to "/sdcard/x.lua", which lacks the base
                   // prefix, so extraction stops with false and any entries already written stay
                   // on disk.
                   if (!target.getCanonicalPath().startsWith(basePath)) {
                       zis.close();
                       return false;
                   }
                   targetdir = new File(target.getParent());  
                   // Directory entries write nothing, and a file's parent folders are created only
                   // when that file is extracted.
                   if(!entry.isDirectory()){
                       if (!targetdir.exists()){
                           targetdir.mkdirs();
                       }
                       FileOutputStream fos = new FileOutputStream(target); 
                       dest = new BufferedOutputStream(fos, BUFFER);  
                       try {
                           // ZipInputStream.read returns -1 at the end of the current entry, not
                           // of the archive, so this loop copies exactly one entry.
                           while ((count = zis.read(data, 0, BUFFER)) != -1) {  
                               dest.write(data, 0, count);  
                           }  
                           dest.flush();  
                       } finally {
                           dest.close();  
                       }
                   }
               }  
               zis.close();  
           } catch (FileNotFoundException e) {  
               // Any open or read failure returns false after closing the streams, and files
               // already written are kept.
               return false;
           } catch (IOException e) {  
               return false;
           }   
       }else{
           return false;
       }
       return true;
   } 
   
    /**
     * Returns zipFilePath once the single entry is written and the stream closed, or null on any
     * open or write failure. An existing file at zipFilePath is overwritten.
     */
    public String zipFile(String resFilePath, String zipFilePath) {
        File resFile = new File(resFilePath);
        try (FileInputStream fis = new FileInputStream(resFile);
                FileOutputStream fos = new FileOutputStream(zipFilePath)) {
            BufferedInputStream bis = new BufferedInputStream(fis);
            byte[] buf = new byte[1024];
            int len;
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            ZipOutputStream zos = new ZipOutputStream(bos);
            // The entry name is only the source file's name, so the archive holds no directory
            // path.
            ZipEntry ze = new ZipEntry(resFile.getName());
            zos.putNextEntry(ze);
            while ((len = bis.read(buf)) != -1) {
                zos.write(buf, 0, len);
                zos.flush();
            }
            bis.close();
            // Closing the zip stream writes the archive's central directory, and without it the
            // archive cannot be read.
            zos.close();
            return zipFilePath;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return null;
    }
}

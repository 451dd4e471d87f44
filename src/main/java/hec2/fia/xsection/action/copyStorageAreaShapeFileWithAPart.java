package hec2.fia.xsection.action;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;
import org.geotools.data.shapefile.dbf.DbaseFileWriter;

    // takes an input set of shapefiles (components of a shapefile dir. e.g., dbf, shp, etc.)
    // and copies them to a new location with modified fields and names: 
    // 1) creates a temporary directory
    // 2) copies the set of files to the new location - with a postfix appended to the filenames.
    // 3) adds an APart field to the table of records and sets field 1 of each record to "STORAGE AREA".
    
    public class copyStorageAreaShapeFileWithAPart {
        

        List          mInShapeFileNames  = null;
        File          mInputDbfFile      = null;
        File          mOutputDbfFile     = null;
        File          mOutputShpFile     = null;
        String        mFilenamePostfix   = "_with_APart";
        DbaseFileHeader mOutDbfHdr       = null;
        
        int           indexRiverField, 
                      indexReachField, 
                      indexRiverStat,
                      indexApartField, 
                      indexBpartField;
        
       
        
        /**
         * The list is read by position. Entry 2 must be the dbf, and entries 0 and 1 (and 3 when
         * present) are copied beside it. The header is built first so the writer has it.
         */
        public copyStorageAreaShapeFileWithAPart (List inputShapeFileNames) throws FileNotFoundException,IOException {
        
            mInShapeFileNames = inputShapeFileNames;     
            mInputDbfFile = new File( (String) (mInShapeFileNames.get(2)) );
            
            buildDbfHeader();
            writeModifiedShape();
        }
        
        public final String getOutShpStr() {
            return mOutputShpFile.getPath();
        }
        
        
        /**
         * Inserts the postfix before the last dot. For example, "banks.dbf" gives
         * "banks_with_APart.dbf", "a.b.shp" gives "a.b_with_APart.shp", "README" gives
         * "README_with_APart" and ".dbf" gives "_with_APart.dbf".
         */
        public static String addPostFix(File f, String postfix) {
            String s = f.getName();
            String ext, rootname;
            int i = s.lastIndexOf('.');
            if (i < 0) {
                // there was no extension - simply extend the string
                return s + postfix;
            }
            if (i == 0) {
                // there was no file base name, no idea if we should skip this or not
                return postfix + s;
            }
            ext = s.substring(i);
            rootname = s.substring(0, i);
            return rootname + postfix + ext;    
        }      
        
        
        
        public final void writeModifiedShape() throws IOException {
            
            ReadableByteChannel readchnl;
            WritableByteChannel writechannel = null;
            
            // First copy the files (*.shp, *.dbf, etc.) to a new location (with filename changes)
            readchnl = new FileInputStream(mInputDbfFile).getChannel();
            
            DbaseFileReader dbfr         = new DbaseFileReader(readchnl, false, Charset.forName("ISO-8859-1"));           
            
            try {
                // A new temporary directory per call keeps repeated conversions from overwriting
                // each other.
                Path tmpdir = Files.createTempDirectory("xsec");
                mOutputDbfFile = new File(tmpdir.toFile(), addPostFix(mInputDbfFile, mFilenamePostfix));
                writechannel = new FileOutputStream(mOutputDbfFile).getChannel();
                File sf;
                // Index 0 is copied last, so mOutputShpFile, and therefore getOutShpStr, names the
                // copy of entry 0.
                int otherfiles[] = {3,1,0}; // values correspond to index of files in mInShapeFileNames list
                for (int i : otherfiles) {
                    // A three-entry list has no index 3, so that entry is skipped.
                    if (i == 3 && mInShapeFileNames.size() == 3) {
                        continue;
                    }

                    sf = new File( (String) (mInShapeFileNames.get(i)) );
                    mOutputShpFile = new File(tmpdir.toFile(), addPostFix(sf, mFilenamePostfix));
                    Files.copy(sf.toPath(), mOutputShpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }

            }
            catch (IOException ex) {
                readchnl.close();
                if (writechannel != null) {
                    writechannel.close();
                }
                // The original exception survives only as message text, not as a cause.
                throw new IOException("Unable to create temporary directory and copy storage area shapfile." + ex.getMessage());
            }
            
            System.out.println(String.format ("Established working directory and file for modifed storage area shapfile as %s  . . .", mOutputDbfFile));

            // Then iterate over records in the new location and modify as needed.
            try {
                // The dbf is rewritten record by record from the reader, not copied, using the
                // header from buildDbfHeader.
                DbaseFileWriter dbfw = new DbaseFileWriter(mOutDbfHdr, writechannel);
                Object[]     fields  = new Object[mOutDbfHdr.getNumFields()];
                
                while (dbfr.hasNext()) {
                    dbfr.readEntry(fields);

                    // The second column of every record is overwritten, whatever it held.
                    fields[1] = "STORAGE AREA";
                    
                    dbfw.write(fields);
                }
                
                dbfr.close();
                dbfw.close();

                readchnl.close();
                writechannel.close();
            }
            catch (IOException ex) {
                readchnl.close();
                writechannel.close();
                throw new IOException ("Unable to write shapefile with APart: " + ex.getMessage());
            }      
        }  
        
        /**
         * Matching ignores case. Returns the first match, or -1 when the heading is absent.
         */
        public final int lookupFieldIndex(DbaseFileHeader dbfhdr, String heading) {       
            for (int i = 0; i< dbfhdr.getNumFields(); i++) {
               if (dbfhdr.getFieldName(i).equalsIgnoreCase(heading)) {
                   return i;
               }
            }
            return -1;
        }
        
        public final void buildDbfHeader() throws FileNotFoundException,IOException {
            
            ReadableByteChannel readchnl;
            readchnl = new FileInputStream(mInputDbfFile).getChannel();
            
            DbaseFileReader dbfr         = new DbaseFileReader(readchnl, false, Charset.forName("ISO-8859-1"));

            // Open file and copy existing header (fields list)
            // The output header is the reader's own header object, and the column added below goes
            // onto it after the reader is closed.
            mOutDbfHdr = dbfr.getHeader();            

            dbfr.close();
            readchnl.close();
            
            // Add the APart field to the header
            mOutDbfHdr.addColumn("APart", 'C', 12, 0);
      
            System.out.println("output dbf header: " + mOutDbfHdr.toString()); 
            
        }
        
    }

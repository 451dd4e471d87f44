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

/**
 * *
 * Takes an input set of shapefiles (components of a shapefile dir. e.g., dbf,
 * shp, etc.) and copies them to a new location with modified fields and names:
 *
 *
 * 1) creates a temporary directory 2) copies the set of files to the new
 * location - with a postfix appended to the filenames. 3) modifies the table of
 * records so APart and BPart fields are added
 *
 *
 * The cross section fields "River", "Reach" and "River Stat" (or "RiverStati")
 * must exist; APart is built from River and Reach.
 *
 */
public class copyXSecShapeFileWithAPart {

    List          mInShapeFileNames  = null;
    File          mInputDbfFile      = null;
    File          mOutputDbfFile     = null;
    File          mOutputShpFile     = null;
    String        mFilenamePostfix   = "_with_APart";
    DbaseFileHeader mOutDbfHdr    = null;
    
    int           indexRiverField, 
                  indexReachField, 
                  indexRiverStat,
                  indexApartField, 
                  indexBpartField;
    
   
    
    public copyXSecShapeFileWithAPart (List inputShapeFileNames) throws FileNotFoundException,IOException {
    
        mInShapeFileNames = inputShapeFileNames;     
        // The list is read by position. Entry 2 must be the dbf. The header must be built before
        // writing, because the writer and the field indexes depend on it.
        mInputDbfFile = new File( (String) (mInShapeFileNames.get(2)) );
        
        buildDbfHeader();

        writeModifiedShape();
    }
    
    public final String getOutShpStr() {
        return mOutputShpFile.getPath();
    }
    
    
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
        
        ReadableByteChannel readchnl; // channel to read -- apparently not writable: only used as input to the dbfr FileReader object.
        WritableByteChannel writechannel = null; // channel object to write .dbf record set
        
        // First copy the files (*.shp, *.dbf, etc.) to a new location (with filename changes)
        readchnl = new FileInputStream(mInputDbfFile).getChannel();

        DbaseFileReader dbfr = new DbaseFileReader(readchnl, false, Charset.forName("ISO-8859-1")); 
        
        try {
            Path tmpdir = Files.createTempDirectory("xsec");
            // A new temporary directory per call keeps repeated conversions from overwriting each
            // other.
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
            throw new IOException("Unable to create temporary directory and copy xsec shapfile." + ex.getMessage());
        }
        
        System.out.println(String.format ("Established working directory and file for modifed xsec shapfile as %s  . . .", mOutputDbfFile));

        // Then iterate over records in the new location and modify as needed.
        try {
            DbaseFileWriter dbfw = new DbaseFileWriter(mOutDbfHdr, writechannel);
            Object[]     fields  = new Object[mOutDbfHdr.getNumFields()]; // This list has 2 more entries than original fields list
            // but thats OK because we only copy data for fields that we modify, the remaining fields (if any) defaults to null.
            
            while (dbfr.hasNext()) {
                dbfr.readEntry(fields);
                // For example, River "Ohio" and Reach "Upper" give APart "Ohio Upper".
                fields[indexApartField] = (String)fields[indexRiverField] + " " + (String)fields[indexReachField]; // concatenation of River + " " + Reach
                
                // BPart takes the station before the asterisk is stripped. So "1250.5*" leaves
                // BPart as "1250.5*" and River Stat as "1250.5".
                fields[indexBpartField] = fields[indexRiverStat];  // copy of original RiverStati value
                String station = (String)fields[indexRiverStat];
                // At most one trailing asterisk is removed, and only from the station column.
                if (station.endsWith("*")) {
                    fields[indexRiverStat] = station.substring(0, station.length()-1);
                }
                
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
            throw new IOException ("Unable to write shapefile with APart and BPart: " + ex.getMessage());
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
        // The output header is the reader's own header object, so the columns added below extend
        // it after the reader is closed.
        mOutDbfHdr = dbfr.getHeader();            

        dbfr.close();
        readchnl.close();
        
        indexRiverField = lookupFieldIndex(mOutDbfHdr, "River");
        indexReachField = lookupFieldIndex(mOutDbfHdr, "Reach"); 
        // River and Reach are both required. A missing one throws IOException before any file is
        // copied.
        if ((indexRiverField < 0) || (indexReachField < 0)) {
            throw new IOException("Did not find fields for River and Reach, so unable to create A-Part for " + mInputDbfFile.getName() + ".");
        }
        // "River Stat" is preferred, and "RiverStati" is tried only when it is absent.
        indexRiverStat = lookupFieldIndex(mOutDbfHdr, "River Stat");
        if (indexRiverStat < 0) {
            indexRiverStat = lookupFieldIndex(mOutDbfHdr, "RiverStati");
        }
        if (indexRiverStat < 0) {
            throw new IOException("Did not find fields for River Station, so unable to create A-Part for " + mInputDbfFile.getName() + ".");
        }
 
        
        // Add APart and BPart fields to the header
        // Length of field is variable
        String APart = "APart";
        // For example, River width 16 and Reach width 16 give 16+16+3=35, two more than the 33
        // needed for both values and one space.
        int APartLength = mOutDbfHdr.getFieldLength(indexRiverField) + mOutDbfHdr.getFieldLength(indexReachField) + 3; //Length of the current River + Length of Reach + 3
        
        // if the length is greater than supported for shapefiles, just truncate to that length
        if (APartLength > 254) {
            // 254 is the largest dBase character width. For example, 200+100+3=303 is cut to 254,
            // so long APart values may be truncated.
            APartLength = 254;  // max length for Character attributes in shapefile, so thats what we'll use for APart    
        }
        mOutDbfHdr.addColumn(APart	, 'C', APartLength, 0);
        
        String BPart = "BPart";
        // BPart gets the same width as the station field it copies.
        int BPartLength = mOutDbfHdr.getFieldLength(indexRiverStat);

        // if the length is greater than supported for shapefiles, just truncate to that length
        if (BPartLength > 254) {
            BPartLength = 254;      
        }
        mOutDbfHdr.addColumn(BPart	, 'C', BPartLength, 0);

        // These indexes rely on APart being added just before BPart, both at the end of the
        // header.
        indexBpartField = mOutDbfHdr.getNumFields()-1;
        indexApartField = indexBpartField-1;
        
        System.out.println("output dbf header: " + mOutDbfHdr.toString()); 
        
    }
    
}

package com.dradenor.TheNews;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The code is compiled against the committed R.java, so every id aapt gives the packed resources
 * must be the one R.java holds (res/values/public.xml pins them).
 */
public class ResourceIdsTest
{
    private static final Pattern ENTRY = Pattern.compile(
            "class (\\w+)|int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;" );

    @Test
    public void aaptIdsMatchCommittedR() throws IOException
    {
        Map<String, Integer> committed = ids( "src/main/java/com/dradenor/TheNews/R.java" );
        Map<String, Integer> mismatches = new TreeMap<String, Integer>();
        for ( Map.Entry<String, Integer> e : ids( System.getProperty( "aapt.r" ) ).entrySet() )
        {
            if ( !e.getValue().equals( committed.get( e.getKey() ) ) )
            {
                mismatches.put( e.getKey(), e.getValue() );
            }
        }
        assertEquals( "aapt's ids that R.java lacks or holds with another value", "{}", mismatches.toString() );
    }

    /** type.name -> id of each int field (styleable arrays are not int fields). */
    private static Map<String, Integer> ids( String path ) throws IOException
    {
        Map<String, Integer> ids = new TreeMap<String, Integer>();
        Matcher m = ENTRY.matcher( new String( Files.readAllBytes( Paths.get( path ) ), "UTF-8" ) );
        String type = "";
        while ( m.find() )
        {
            if ( m.group( 1 ) != null )
            {
                type = m.group( 1 );
            }
            else
            {
                ids.put( type + "." + m.group( 2 ), Integer.decode( m.group( 3 ) ) );
            }
        }
        return ids;
    }
}

package com.lordara.inibase.misc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

/**
 * All loading happens in the constructor. When PureProperties is not "1", each "{$NAME}" in a
 * value is replaced from the process environment, or failing that from another property.
 */
public class SystemEnvProperties extends Properties{
    private static final long serialVersionUID = 6843971401591801313L;
    
    protected static final String PROPERTIES_FILE_PATH = "PROPERTIES_FILE_PATH";
    
    File prpFile = null;
    HashMap systemEnv = new HashMap();

    public SystemEnvProperties( File prpFile )
    throws FileNotFoundException, IOException{
    // 설정파일의 절대 경로를 설정한다.
	    this.prpFile = prpFile;
	    String CONFIG_PATH = prpFile.getAbsolutePath();
	    // Cuts the file name and the separator before it, leaving the directory:
	    // "/etc/app/a.properties" gives "/etc/app". It is set before load, so a file entry with
	    // the same key overrides it.
	    CONFIG_PATH = CONFIG_PATH.substring(0 , CONFIG_PATH.length()-prpFile.getName().length()-1 );
	    setProperty(PROPERTIES_FILE_PATH , CONFIG_PATH );
	    
    // 설정파일로 부터, 설정정보를 읽어들인다.
        FileInputStream fis = null;
        try{
            fis = new FileInputStream(prpFile);
            super.load(fis);
        }
        catch(Exception e){
            e.printStackTrace();
            throw e;
        }
        finally{
            try{if (fis != null) fis.close(); } catch (Exception e){}
        }

    // 플랫폼별 System Env를 읽기 위한 초기화 수행
        String isOrigin = getProperty("PureProperties" , "1");
        if( ! isOrigin.equals("1") ){
	        try{
	            systemEnv = new HashMap();
	            loadSystemEnv();
	        }
	        catch( FileNotFoundException e ){
	        	if( ! isOrigin.equals("1") ) throw e;
	        }
	        catch( IOException e ){
	        	if( ! isOrigin.equals("1") ) throw e;
	        }
	
	    // 모든 Key 들에 대해서, Dynamic한 값을 가질 수 있는 부분을 처리해 준다.
	        supportDynamicProperties();
        }	        
    }
    
    
    /**
     * 설정정보 값들에 대해서, 유연성있는 구현을 돕기 위해 동적인 설정값들을 지원하기 위해,
     * 이미 설정값이 로드된 상태에서 처리해 주어야 하는 부분들을 구현한 row method 호출
     */
    protected void supportDynamicProperties(){
        // Single pass over the keys. Inserted values are not expanded again. Whether a referenced
        // property is read before or after its own expansion depends on enumeration order.
        Enumeration enu = keys();
        while( enu.hasMoreElements() ){
            String key = (String)enu.nextElement();
            String value = getProperty(key , "" );
            if( value == null ) value = "";
            
            StringBuffer sb = new StringBuffer();
            int blockEndPos = -1;
            int blockStartPos = -1;
            while( true ){
                // blockEndPos starts at -1 so the first search and copy begin at index 0. After
                // that it holds the index of the last '}' consumed.
                blockStartPos = value.indexOf("{$" , blockEndPos );
                if( blockStartPos == -1 ){
                    sb.append(value.substring(blockEndPos+1));
                    break;
                }
                else{
	                sb.append(value.substring(blockEndPos+1 , blockStartPos ) );
            
	                // The first '}' after the opener closes the block, so nested placeholders are
	                // not supported.
	                int closePos = value.indexOf("}" , blockStartPos  );
	                if( closePos == -1 ){
		                // 닫히지 않은 블록은 그대로 남긴다.
		                sb.append(value.substring(blockStartPos ));
	                	break;
	                }
	                else{
		                blockEndPos = closePos;
		                String name = value.substring(blockStartPos + 2 , blockEndPos);
		                // The environment wins over properties. An unresolved name is dropped
		                // entirely, so "a{$X}b" becomes "ab".
		                String replaceValue = (String)systemEnv.get( name );
		                if( replaceValue == null ) replaceValue = getProperty( name );
		                
		                if( replaceValue != null ){
			                sb.append( replaceValue );
		                }
	                }
                }
            }
            
            value = sb.toString();
            setProperty( key , value );
        }
    }
    

    /**
     * 동적인 설정정보를 지원하기 위해서, 변형된 설정정보 로드방식을 지원해 주는 부분
     * @see java.util.Properties#load(java.io.InputStream)
     */
    public void load( InputStream ins ) throws IOException{
        // Blocks loading after construction, because substitution runs only in the constructor,
        // which calls super.load directly.
        throw new IOException("SystemProperties.load 함수는 제한되어 있습니다. 생성자에서 load 하도록 구현 하십시오");
    }
    
    /**
     * 동적인 설정정보를 위한 System Env 정보를 OS 별로 다시 local 변수로 캐쉬 해 두는 부분을 구현 한 메소드
     * @throws IOException
     */
    public void loadSystemEnv()
    throws IOException{
        // An os.name starting with "windows" in any case selects cmd.exe, and every other system
        // runs env.
        String osname = System.getProperty("os.name");
        if (osname.toLowerCase().startsWith("windows"))
            loadWin32SystemEnv();
        else
            loadUnixSystemEnv();
    }

    /**
     * 설정파일의 Dynamic 한 값을 처리하기 위한, System Env 정보를 참조할 수 있는
     * 메소드를 구현
     * @param inputStream
     * @throws IOException
     */
    public void parseSystemEnv( InputStream inputStream ) throws IOException{
        // Uses the platform default charset. Each line splits at its first '='; the value is
        // trimmed but the name is not. Lines without '=' are skipped, and a repeated name keeps
        // its last value.
        BufferedReader bReader = new BufferedReader( new InputStreamReader( inputStream ) );
        while(true){
            String line = bReader.readLine();
            if( line == null ) break;
            
            int index = line.indexOf("=");
            if( index != -1 ){
            	try{
	                systemEnv.put( line.substring( 0 , index ) , line.substring( index + 1 , line.length() ).trim() );
            	}
	            catch( Exception e ){
	            }
            }
        }
    }

    /**
     * 설정정보에서 SystemEnv 정보를 참조하기 위해, 참조가능한 값을 얻어 올 수 있도록 하는 부분
     * @param key
     * @return
     */
    public String getSystemProperty( String key ){
        return (String)systemEnv.get( key );
    }
    
    
    /**
     * Unix 계열 OS 에서 설정정보 로드하기 위한 SystemEnv 준비 작업을 수행하기 위한 메소드
     * @throws IOException
     */
    protected void loadUnixSystemEnv()throws IOException{

        // Output of "env" is read to end of stream before the process is destroyed.
        Process proc = Runtime.getRuntime().exec("env");
        InputStream stdout = proc.getInputStream();
        
        try
        {
            parseSystemEnv( stdout );
            stdout.close();
            proc.destroy();
        }
        catch(Exception e )
        {
            throw new IOException();
        }
        finally
        {       	
            try{if( stdout != null ) stdout.close();} catch( Exception ignore ){}
        }
    }


    /**
     * Windows 계열 OS 에서 설정정보 로드하기 위한 SystemEnv 준비 작업을 수행하기 위한 메소드
     * @throws IOException
     */    
    protected void loadWin32SystemEnv() throws IOException{

        // Feeds "set" to an interactive cmd.exe. Prompt lines carry no '=', so parseSystemEnv
        // skips them.
        Process proc = Runtime.getRuntime().exec("cmd.exe");
        InputStream stdout = proc.getInputStream();
        BufferedWriter stdin = new BufferedWriter( new OutputStreamWriter( proc.getOutputStream() ) );

        try{
            stdin.write( "set" );
            stdin.newLine();
            stdin.flush();
            // Closing stdin lets cmd.exe exit so that stdout reaches end of stream and the read
            // loop ends.
            stdin.close();
            
            parseSystemEnv( stdout );
            stdout.close();
            proc.destroy();
        }
        catch(Exception e ) {
            throw new IOException();
        }
        finally{
            try{if( stdout != null ) stdout.close();}catch( Exception e ){}
            try{if( stdin != null ) stdin.close();}catch( Exception e ){}
        }
        
    }

}

/*
 * Loads a properties file into a PropertiesAttributes parser, either once on the caller's thread
 * through read or passivityLoad, or repeatedly on a daemon PropertyLoader thread started by load.
 * Each check rereads the file only when its modification time has grown, optionally reconfigures
 * logging, copies the file into a backup directory, and then calls the optional PropertiesOutCycle
 * hooks. The access flag is shared between the reader and the getters: readProperty clears it
 * while parsing and sets it again in finally, and every getter first calls checkAccessStatus to
 * wait for it. setPropertyFilePath must be called before load, read or passivityLoad, since they
 * build a File from propPath.
 */
package com.lordara.core.util;

import com.lordara.inibase.logger.PropertyConfigurator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

/**
 * <PRE>
 * 프로퍼티 정보를 읽어들이는 클래스
 * </PRE>
 *
 */
public class PropertiesManager {
    private PropertiesOutCycle outCycle = null;

    private PropertyLoader loader;
    /**
     * Milliseconds the loader thread sleeps between checks; replaced on every read from
     * property_reload_time, which defaults to 60000.
     */
    private long reloadTime = 60 * 1000;
    /**
     * Set from property_hot_deploy on every read; while false the loader thread stops after its
     * first check.
     */
    private boolean hotDeploy = false;
    /**
     * Starts at -1 so the first check of an existing file always reads it.
     */
    private long lastModifiedTime = -1;
    private File file;
    private Properties prop;
    private boolean access = false; // properties에 대한 객체 및 데이터가 로드되기 전 조회요청시 대기를
                                    // 위한 플래그.  만일 로딩 5초가 초과되면 강제 access를 Open.
    private String propPath = null;
    private String propCharSet = null;
    private String backupDir = null;
    
    private boolean skipLogCfg = false; //강제로 로그 재설정을 원지 않을때 쓰임.

    /**
     * The same instance is reused; each reread rebuilds its maps through initialize,
     * analyzeProperties and complete.
     */
    private PropertiesAttributes attributes = new PropertiesAttributes();    
    /**
     * Lets load start only one loader thread per manager; close does not reset it, so load will
     * not start another thread afterwards.
     */
    private boolean isLoad = false;

    public PropertiesManager() {
    }

    public void setPropertyFilePath( String propPath)
    {
        this.propPath = propPath;        
    }

    public void setBackupDirectory( String backupDir)
    {
        this.backupDir = backupDir;        
    }    
    
    public void setPropertyCharSet( String propCharSet)
    {
        this.propCharSet = propCharSet;        
    }

    /**
     * <PRE>
     * 동적 서비스 속성 처리.
     * 예 - listKey.11=value
     * 위와 같이 설정된 값을 listKey.이라는 조건으로 value값을 갖춘다는
     * 차원에서 호출하는 메소드다.
     * </PRE>
     *
     * @param keyWord 리스트형 속성을 구분하는 키워드 목록
     */
    public void setListAttributesKeyWord( String [] keyWord)
    {
      this.attributes.setListAttributesKeyWord( keyWord);  
    }    
    
    /**
     * keyWord selects group keys, and groupKey names the attribute whose value becomes each
     * group's key in getGroupProperties.
     */
    public void setGroupAttributyKeyWord( String keyWord, String groupKey)
    {
      this.attributes.setGroupAttributyKeyWord( keyWord, groupKey);  
    }    
    
    /**
     * Its confirmFirst and confirmSecond run in that order after every check in passivityLoad,
     * whether or not the file changed.
     */
    public void setPropertiesOutCycle( PropertiesOutCycle outCycle)
    {
      this.outCycle = outCycle;  
    }

    /**
     * <PRE>
     * 로그 설정을 생략하고 프로퍼티 값의 변화 감지를 시작함.
     * </PRE>
     *
     */
    public void loadLogSkip()
    {
        // Set before load so the loader thread's first read already skips PropertyConfigurator.
        skipLogCfg = true;
        
        this.load();        
    }

    /**
     * <PRE>
     * 프로퍼티 값의 변화를 감지함.
     * </PRE>
     *
     */
    public synchronized void load() {
        if (!this.isLoad) 
        {
            this.file = new File(this.propPath);

            // With no file, nothing starts and isLoad stays false, so load can be called again
            // later.
            if (!(file.isFile() && file.exists())) 
            {
                System.out.println(this.propPath + " 파일이 존재하지 않습니다.");
                return;
            }
            this.loader = new PropertyLoader(this);
            // Daemon, so the periodic loader does not keep the JVM running.
            this.loader.setDaemon(true);
            this.loader.start();
            this.isLoad = true;
            System.out.println( this.propPath + " [Load start]");
        } else {
            System.out.println("이미 스레드가 기동 중입니다.");
        }
    }

    /**
     * <PRE>
     * 프로퍼티를 한 번 읽어들임.
     * </PRE>
     * @param skipLog 로그를 생략할 것인가에 대한 플래그.  true면 skip 시킨다.
     *
     */
    public void read(boolean skipLog) {
        // Reads synchronously on the caller's thread and starts no loader thread.
        this.skipLogCfg = skipLog;
        
        passivityLoad();
    }


    public void close() {
        try {
            if (loader != null) {
                // Interrupting wakes the loader from its sleep; run catches the
                // InterruptedException and the thread ends.
                loader.interrupt();
                System.out.println( this.propPath + " [Load stop]");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
 
    /**
     * Polls at most 50 times at 100 ms, about 5 seconds, for access to turn true, then forces it
     * true so later calls skip the wait even if loading has not finished. An interrupt ends the
     * wait early with the same result.
     */
    private void checkAccessStatus()
    {
        if( !this.access)
        {
            int chk = 0;
            
            try
            {
                do
                {
                    // chk only runs from 0 to 49 here, so just the first poll prints.
                    if( chk % 1000 == 0)
                    {
                        System.out.println( ".properties access waiting..." + chk);
                    }
                    
                    chk++;
                    Thread.sleep( 100);
                }while( this.access == false && chk < 50);
            }
            catch( InterruptedException e)
            {
                
            }
            
            this.access = true;
        }        
    }
        
    
    /**
     * 기본형 속성을 리턴
     *
     * @param key 요청하기 위한 PROPERTIE KEY값
     *
     * @return(String) 요청받은 KEY값에 의한 프로퍼티값
     */
    public String getSingleProperty( String key)
    {  
        checkAccessStatus();
        return this.attributes.getSingleProperty( key);
    }
      
    /**
     * 리스트형 속성을 리턴.
     *
     * @param listId listId
     * @param key 요청하기 위한 PROPERTIE KEY값
     *
     * @return(String) 요청받은 KEY값에 의한 프로퍼티값
     */
    public String getListProperty( String listId, String key)
    {
        checkAccessStatus();
        return this.attributes.getListProperty( listId, key);
    }
    
    public HashMap getListProperties( String listId)
    {
        checkAccessStatus();
        return this.attributes.getListProperties( listId);        
    }    

    public Object [] getSortListProperties( String listId)
    {
        checkAccessStatus();
        
        // listId must name an existing list, because keySet is called directly on the returned
        // map.
        Set set = this.attributes.getListProperties( listId).keySet();
        Object [] sortList = set.toArray();        
        
        // Returns the sorted keys only, ordered by CollectionUtil.keyStringSort; values are not
        // included.
        Arrays.sort( sortList, CollectionUtil.keyStringSort);        
        
        return sortList;        
    }    
    
    
    /**
     * 그룹 속성 데이터를 가져온다.
     *
     * @param groupKeyValue group군을 구분짓는 key로 지정된 attribute의
     *        실제 값.
     *
     * return(HashMap) 해당되는 그룹값.
     */
    public HashMap getGroupProperties( String groupKeyValue)
    {
        checkAccessStatus();
        
        return this.attributes.getGroupProperties( groupKeyValue);
    }

    /**
     * 그룹 속성 데이터를 가져온다.
     *
     * return(HashMap) 해당되는 그룹값.
     */
    public HashMap getGroupProperties()
    {
        checkAccessStatus();
        
        return this.attributes.getGroupProperties();
    }

    
    /**
     * <PRE>
     * 프로퍼티 정보를 모두 추출하여 리턴
     * </PRE>
     *
     * @return(Properties) properties정보
     */
    public Properties getProperties()
    {
        checkAccessStatus();
        
        return this.prop;
    }
    
    public void passivityLoad() 
    {
        this.file = new File( this.propPath);
        
        if (( file.isFile() && file.exists())) 
        {          
            long modifiedTime = this.file.lastModified();
            System.out.println( "properties Loading Check...");
            System.out.println( "[old:" + this.lastModifiedTime + "/now:"
                                + modifiedTime + "]" + this.file.getName());

            // Strictly greater: an unchanged timestamp skips rereading, backup and the timestamp
            // update, but outCycle below still runs.
            if (this.lastModifiedTime < modifiedTime)
            {
                readProperty();
                
                if( this.backupDir != null && this.backupDir.trim().length() > 0)
                {
                    // Runs even when parsing failed, because readProperty catches its own
                    // exceptions.
                    String trgPath = FileUtil.backupFileName( FileUtil.completeFileName( this.backupDir, this.file.getName()));
                    FileUtil.backupFile ( this.propPath, trgPath);
                }
                
                // Recorded after a failed parse as well, so that content is not retried until the
                // file changes again.
                this.lastModifiedTime = modifiedTime;
            }
            
            if( this.outCycle != null)
            {
                this.outCycle.confirmFirst();
                this.outCycle.confirmSecond();
            }
        }
        else 
        {
            System.out.println(this.propPath + " 파일이 존재하지 않습니다.");
        }
    }

    private void readProperty() 
    {
        FileInputStream fInStream = null;

        try 
        {
            // Makes getters called during parsing wait in checkAccessStatus.
            this.access = false;
            System.out.println( "[" + this.propPath + "] Loading start...");
            fInStream = new FileInputStream( this.file);
            this.prop = new Properties();
            this.prop.load(fInStream);
                                    
            if( !this.skipLogCfg)
            {
                PropertyConfigurator.configure(prop);
            }   
            
            try 
            {
                String hotDeploys =    prop.getProperty("property_hot_deploy");
                this.hotDeploy = "true".equalsIgnoreCase(hotDeploys);                

                String time =
                    prop.getProperty("property_reload_time", "600" + "00");
                reloadTime = Long.parseLong(time);
            } 
            catch (Exception ex) 
            {
                // 600 * 100 is also 60000, so a value that fails to parse falls back to the same
                // default.
                reloadTime = 600 * 100;
            }
            
            // Order matters: initialize clears the temporary maps, analyzeProperties fills them,
            // and complete copies them into the maps the getters read.
            this.attributes.initialize();
            this.attributes.analyzeProperties( this.prop, this.propCharSet);
            this.attributes.complete();            
            
            System.out.println( "[" + this.propPath + "] Loading end...");            
        } catch (Exception ex) 
        {
            ex.printStackTrace();
        } 
        finally 
        {
            // In finally so waiting getters are released even when loading threw.
            this.access = true;
            
            if (fInStream != null) {
                try {
                    fInStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * <PRE>
     * 프로퍼티 값을 주기적으로 읽는 부분. hotDepoly등록값이 false일시 stop된다.
     * </PRE>
     */
    private static class PropertyLoader extends Thread 
    {
        private final PropertiesManager owner;

        private PropertyLoader(PropertiesManager owner) {
            this.owner = owner;
        }

        public void run() 
        {
            try 
            {
                do
                {
                    // The first check runs as soon as the thread starts; hotDeploy is tested only
                    // after the sleep, so a reread that turns it off ends the loop at the next
                    // test.
                    owner.passivityLoad();
                    Thread.sleep(owner.reloadTime);
                } while (owner.hotDeploy && !Thread.interrupted());

                // Reached when hotDeploy is false or the interrupt flag is seen between
                // iterations; Thread.interrupted also clears that flag.
                System.out.println("Properties Load Thread를 종료합니다. : " + owner.hotDeploy);
            } catch (InterruptedException ex) 
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * <PRE>
     * 프로퍼티 정보를 모두 추출하여 리턴
     * </PRE>
     *
     * @return(String) 현재 세팅된 정보
     */
    public String toString()
    {
        checkAccessStatus();
        
        return this.attributes.toString();
    }    
}

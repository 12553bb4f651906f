package com.lordara.core.util;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * <pre>
 * 시스템 연동과 관련된 값만 관리하기 위한 클래스.
 * </pre>
 *
 */
class PropertiesAttributes
{
    /**
     * Three kinds of settings are kept: single values, lists (two dotted parts) and groups (three
     * dotted parts). A load fills the tmp maps, and complete() then swaps in new maps, so readers
     * see the previous result until then.
     */
    private HashMap singleMap = new HashMap();
    private HashMap listMap = new HashMap();
    private HashMap groupMap = new HashMap();
    private HashMap tmpSingleMap = new HashMap();
    private HashMap tmpListMap = new HashMap();
    private HashMap tmpGroupMap = new HashMap();
    private String [] listAttsKeyWord = null;
    private String inilog4jKeyWord = "inilog4j.";
    private String groupAttKeyWord;   // jldap3. 또는 jldap2.  이런식으로 지정
    private String groupAttKey;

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
      this.listAttsKeyWord = keyWord;  
    }    
    
    public void setGroupAttributyKeyWord( String keyWord, String groupKey)
    {
        this.groupAttKeyWord = keyWord;
        this.groupAttKey = groupKey;
    }    
    
    public void setLogAttributeKeyWord( String keyWord)
    {
      this.inilog4jKeyWord = keyWord;  
    }    
    
    /**
     * Must run before analyzeProperties. Otherwise entries from the previous load stay in the tmp
     * maps and come back after complete().
     */
    public void initialize()
    {
        this.tmpSingleMap = new HashMap();
        this.tmpListMap = new HashMap();
        this.tmpGroupMap = new HashMap();
    }    
    
    /**
     * <PRE>
     * 설정값 분석 프로세스
     * </PRE>
     *
     * @param prop 값등록대상
     * @param propCharSet propertie파일에 대한 캐릭터셋
     *
     * @exception UnsupportedEncodingException 예외발생시
     */
    public void analyzeProperties( Properties prop, String propCharSet) throws UnsupportedEncodingException
    {
        String key, val;
        Enumeration enu = prop.keys();

        while( enu.hasMoreElements()) 
        {
			key = (String)enu.nextElement();
			val = prop.getProperty( key);

            if( !StringUtil.isNullEmpty( propCharSet))
            {
                // Properties.load reads the file as ISO-8859-1. Turning the value back into those
                // bytes and decoding them with propCharSet recovers text written in that charset.
                analyzeAttributes( key, new String( val.getBytes( "ISO-8859-1"), propCharSet));
            }
            else
            {
                analyzeAttributes( key, val);
            }               
        }
    } 
    
    /**
     * Every map is rebuilt as a new HashMap, so a reference handed out earlier keeps the old
     * contents.
     */
    public void complete()
    {
        this.singleMap = new HashMap();       
        this.singleMap.putAll( this.tmpSingleMap);
        
        this.listMap = new HashMap();       
        this.listMap.putAll( this.tmpListMap);

        this.groupMap = new HashMap();
        
        Iterator iterGroup = this.tmpGroupMap.keySet().iterator(); 
        
        while( iterGroup.hasNext())
        {
           String groupKey = (String)iterGroup.next();
           HashMap hmAtt = (HashMap)this.tmpGroupMap.get( groupKey);
           // Groups are re-keyed by the value of their groupAttKey attribute, not by group id.
           // With groupKey "id", jldap3.1.id=x and jldap3.1.host=a give groupMap["x"] = {id=x,
           // host=a}. Two groups with the same id value overwrite each other. A group without it
           // is stored under null.
           String attKeyId = (String)hmAtt.get( this.groupAttKey);
            
           HashMap hsSet = new HashMap();
           Iterator iterAtt  = hmAtt.keySet().iterator();
                      
           
           while( iterAtt.hasNext())
           {
               String attKey = (String)iterAtt.next();
               String attVal = (String)hmAtt.get( attKey);
               
               // Attributes with a null or empty value are left out of the group.
               if( !StringUtil.isNullEmpty( attVal))
               {
                   hsSet.put( attKey, attVal);
               }
           }                             
           this.groupMap.put( attKeyId, hsSet);
        }        
        

    }
    
    /**
     * <PRE>
     * 서비스 설정값 분석 및 해당 형태로 저장.
     * </PRE>
     *
     * @param key property key
     * @param value 설정값
     */
    private void analyzeAttributes( String key, String value)
    {
        boolean exist = false;
       
        // A key is a group key when it contains the keyword anywhere and has exactly three dotted
        // parts, e.g. jldap3.1.host. Group matching is tried before list matching.
        if( this.groupAttKeyWord != null &&  key.indexOf( this.groupAttKeyWord) > -1 && key.split( "\\.").length == 3)
        {
            analyzeGroupAttributes( key, value);
            exist = true;
        }
        
        if( !exist && this.listAttsKeyWord != null)
        {
            int sz = this.listAttsKeyWord.length;
        
            for( int i=0; i<sz; i++)
            {
                // A list key needs exactly two dotted parts, e.g. listKey.11. The first keyword
                // that appears anywhere in the key wins.
                if( key.indexOf( this.listAttsKeyWord[ i]) > -1 && key.split( "\\.").length == 2)
                {
                    analyzeListAttributes( key, value);
                    exist = true;
                    break;
                }
            }    
        }
        
        // Keys containing the log keyword that are not group or list keys are dropped. They do not
        // go into the single map.
        if( !exist && key.indexOf( this.inilog4jKeyWord) <= -1)
        {
            this.tmpSingleMap.put( key, value);
        }
        
    }
    
        
    /**
     * <PRE>
     * 리스트형 설정값 저장.<BR>
     * 예 : listKey.11=value <BR>
     *      위와 같이 설정된 값을 listKey.라는 조건으로
     *       value값을 갖춤.
     * </PRE>
     *
     * @param key property key
     * @param value 설정값
     */
    private void analyzeListAttributes( String key, String value)
    {
        // Everything before the last dot is the id, and the rest is the attribute. listKey.11
        // gives id "listKey" and attribute "11".
        String listId = key.substring( 0, key.lastIndexOf( "."));
        String attribute= key.substring( key.lastIndexOf( ".") + 1, key.length());
        
        HashMap tmp;
        
        if( this.tmpListMap.containsKey( listId))
        {    
            tmp = (HashMap)this.tmpListMap.get( listId);
        }
        else
        {
            tmp = new HashMap();
        }
        
        tmp.put( attribute, value);
 
        this.tmpListMap.remove( listId);
        this.tmpListMap.put( listId, tmp);
        
    }    

    /**
     * <PRE>
     * 그룹형 설정값 저장.<BR>
     * 예 : jldap.1.host=value <BR>
     *      위와 같이 설정된 값을 jldap.1 그룹의
     *       host 속성값으로 갖춤.
     * </PRE>
     *
     * @param key property key
     * @param value 설정값
     */
    private void analyzeGroupAttributes( String key, String value)
    {
        String groupId = key.substring( 0, key.lastIndexOf( "."));
        String attribute= key.substring( key.lastIndexOf( ".") + 1, key.length());
        
        HashMap tmp;
        
        if( this.tmpGroupMap.containsKey( groupId))
        {    
            tmp = (HashMap)this.tmpGroupMap.get( groupId);
        }
        else
        {
            tmp = new HashMap();
        }
        
        tmp.put( attribute, value);
 
        this.tmpGroupMap.remove( groupId);
        this.tmpGroupMap.put( groupId, tmp);
        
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
        return (String)this.singleMap.get( key);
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
        // An unknown listId throws NullPointerException here, because the list map returns null.
        return (String)((HashMap)this.listMap.get( listId)).get( key);
    }
    
    public HashMap getListProperties( String listId)
    {    
        return (HashMap)this.listMap.get( listId);
    }    
    
    public HashMap getGroupProperties( String groupKeyValue)
    {
        return (HashMap)this.groupMap.get( groupKeyValue);
    }
    
    public HashMap getGroupProperties()
    {
        return this.groupMap;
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
        // List and group entries are printed through HashMap.toString, one line per id.
        StringBuffer buf = new StringBuffer();
        String key;
        Iterator single, list, group;
        
        if( this.singleMap.size() > 0)
        {
            buf.append( "#기본형 속성\n");
            single = this.singleMap.keySet().iterator();
            
            while( single.hasNext())
            {
                key = (String)single.next();
                buf.append( key).append( "=");
                buf.append( this.singleMap.get( key)).append( "\n");
            }    
        }    
        
        if( this.listMap.size() > 0)
        {
            buf.append( "#열거형 속성\n");            
            list = this.listMap.keySet().iterator();
        
            while( list.hasNext())
            {
                key = (String)list.next();
                buf.append( key).append( "=");
                buf.append( this.listMap.get( key)).append( "\n");
            }    
        }       

        if( this.groupMap.size() > 0)
        {
            buf.append( "#그룹형 속성\n");            
            group = this.groupMap.keySet().iterator();
        
            while( group.hasNext())
            {
                key = (String)group.next();
                buf.append( key).append( "=");
                buf.append( this.groupMap.get( key)).append( "\n");
            }    
        }            
        
        return buf.toString();               
    }    
}

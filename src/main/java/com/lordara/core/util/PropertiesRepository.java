/*
 * Keeps one shared PropertiesManager per name in a static map, creating an unconfigured one on
 * first request, so callers using the same class or name get the same instance.
 */
package com.lordara.core.util;

import java.util.HashMap;

/**
 * 이름별 PropertiesManager를 보관하는 저장소.
 */
public class PropertiesRepository
{
    private static HashMap repository = new HashMap();
    
    public static PropertiesManager getPropertyRepository( Class clazz)
    {
        // Keyed by getName, so this shares a manager with the String form given the fully
        // qualified class name.
        return getRepository( clazz.getName());
    }  

    public static PropertiesManager getPropertyRepository( String className)
    {
        return getRepository( className);        
    }  
    
    private static PropertiesManager getRepository( String name)
    {
        if( repository.containsKey( name))
        {
            return (PropertiesManager)repository.get( name);    
        }
        else
        {
            PropertiesManager propMgr = new PropertiesManager();
            repository.put( name, propMgr);
            
            return propMgr;
        }
    }  
}

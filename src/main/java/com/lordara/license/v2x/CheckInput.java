/*
 * Text input field that treats a blank or whitespace-only value as null both when storing and when
 * reading it. On focus it offers to delete or edit an existing value before falling back to the
 * parent's entry prompt.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Input;

/**
 * 입력받은 값이 공백일땐 null 값으로 처리한다.
 * 
 */
class CheckInput extends Input {
    /**
     * 생성자..
     */
    public CheckInput(String name) {
        super(name);
    }
    
    /**
     * 생성자..
     */
    public CheckInput(String name, String tip) {
        super(name, tip);
    }
    
    /**
     * 입력값을 셋팅한다. 
     */
    public void setInput(String val) {
        if(val != null && val.trim().equals("")) val = null;
        
        super.setInput(val);
    }
    
    /**
     * 입력값을 반환한다.
     */
    public String getInput() {
        String val = super.getInput();
        
        if(val != null && val.trim().equals("")) val = null;
        
        return val;
    }
    
    /**
     * 이벤트 title 포커스 이벤트 - 선택 이벤트..
     * @param ae
     */
    public void focusEvent(ActionEvent ae) {
        ConsoleSystem cs = ae.getSystem();
        
        try {
            String val = getInput();
            
            // An empty field goes straight to the parent's entry prompt. Otherwise the user picks
            // D to clear the value and notify the listener with an empty command, or E to edit;
            // any other reply leaves the value as it is.
            if(val == null) {
                super.focusEvent(ae);
            } else if(val.trim().equals("")) {
                super.focusEvent(ae);
            } else {
                String sel = null;

                cs.getOutputHandle().print("삭제(D), 편집(E), 취소(입력없이Enter):");
                sel = cs.getInputHandle().readLine().trim().toUpperCase();
                                
                if(sel.equals("D")) {
                    setInput(null);
                    
                    if(getActionListener() != null) getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, ""));
                    
                } else if(sel.equals("E")) {
                    super.focusEvent(ae);
                }
            }            
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}

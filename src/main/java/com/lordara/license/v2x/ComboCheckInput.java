/*
 * Console combo box whose items can carry a tooltip. Picking such an item shows the tooltip and
 * asks for a free-text value, which is stored per item in valueList and read back through
 * getSelectedValue. focusEvent drives the interaction: it prints the current selection and a
 * numbered list, reads a choice, and updates selection and value before notifying the action
 * listener. When value printing is on, print shows the name, the selected item and its value.
 */
package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Combo;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.HashMap;

/**
 * combo 객체의 값을 주석처리하여 반환하고, 어떤 입력을 받은 경우 해당 주석처리된 값에
 * 대한 값을 입력받아 코드화하는 기능을 가지고 있다.
 * 
 */
class ComboCheckInput extends Combo {
    /** 입력값리스트 */
    HashMap valueList = null;
    
    /** 툴팁리스트 */
    HashMap tooltipList = null;
        
    /** 입력없음 */
    String noneItem = null;
    
    /** 엔터키에 의한 skip이 가능한지 여부 */
    boolean isIgnoreSpace = false;
    
    /**
     * 생성자..
     */
    public ComboCheckInput(String name) {
        super(name);
        valueList = new HashMap();
        tooltipList = new HashMap();
    }
    
    /**
     *  생성자..
     */
    public ComboCheckInput(String name, String tip) {
    		// Delegates to the one-argument constructor first so both maps exist before the
    		// tooltip is set.
    		this(name);
        this.setTooltip(tip);
    }
    
    /**
     * 입력없음 리스트를 추가한다. 
     */
    public void addNoneList(String itemName) {
        // The item is added without a tooltip, so focusEvent takes the plain path for it and
        // clears the selection with setSelected(-1) instead of selecting it.
        addList(itemName);
        this.noneItem = itemName;
    } 
    
    /**
     * 콤보리스트에 아이템을 추가한다.
     */
    public void addList(String item, String toolTip) {
    		super.addList(item);
        tooltipList.put(item, toolTip);
    }
    
    /**
     * 해당 tip 값을 돌려준다.
     */
    public String getToolTip(String key) {
        return (String)tooltipList.get(key);
    }
    
    /**
     * 테이블에 등록된 커멘드에 의한 입력값을 반환해준다.
     */
    public String getSelectedValue() {
        // Returns null when nothing is selected or when no value was ever stored for the selected
        // item.
        String key = getSelected();

        if(key == null) return null;
        
        return (String)valueList.get(key);
    }
    
    /**
     * 테이블에 등록된 커멘드에 의한 입력값을 셋팅해준다.
     * 차후 combo box에서 이값을 어떻게 사용할건지에 대한 처리는 getToolTip을 통해서
     * 적절한 처리를 해주면 된다.
     * @param value 입력값
     */
    public void setSelectedValue(String value) {
          // Stores under the current selection, so it must follow setSelected; with no selection
          // the value is dropped.
          String key = getSelected();

          if(key == null) return;
          
          valueList.put(key, value);        
    }
    
    /**
     * 테이블의 등록된 Value값을 직접 설정해준다.
     * @param key 설정할 키값
     */
    public void setListValue(String key, String value) {
        valueList.put(key, value);
    }
    
    /**
     * 엔터키에 의한 skip기능을 설정해준다.
     * @param flag 설정값
     */
    public void setIgnoreSpace(boolean flag) {
        isIgnoreSpace = flag;
    }
    
    /**
     * 콤보 객체를 출력 핸들로 출력한다. (이름 : 선택항목 : 입력값)
     * @param out 출력 핸들
     */
    public void print(OutputHandle out) throws IOException {
          if(isValuePrint()) {
              out.print(getName() + " : " + (getSelected() == null ? "":getSelected()) );
              if(getSelectedValue() != null) out.print(" : " + getSelectedValue());
          } else {
              super.print(out);
          }            
    }
    
    /**
     * 포커스 이벤트
     * @param ae 이벤트객체
     */
    public void focusEvent(ActionEvent ae) {
        ConsoleSystem cs = ae.getSystem();
        
        try {
            // An empty or null list ends focus without prompting.
            if(getList() == null || getList().size() < 1) return;            
            
            // Repeats until a choice is made; a bad choice loops again only when isSelectLoop
            // returns true.
            while(true) {
                String selectedItem = getSelected() == null ? "":getSelected();
                String selectedValue = getSelectedValue();

                String line = new StringBuffer().append(getName()).append(" : ").append(selectedItem).toString();
                
                if(selectedValue != null) {
                	line = new StringBuffer().append(line).append(" : ").append(selectedValue).toString();                    
                }
                
                if(getTooltip() != null) cs.getOutputHandle().println(getTooltip());
                cs.getOutputHandle().println(line);
                                                            
                for(int i=0; i<getList().size(); i++) {
                	cs.getOutputHandle().println(new StringBuffer().append("\t -> (").append(i + 1).append(") ").append(getList().get(i)).toString());
                }                    
    
                cs.getOutputHandle().print("선택 : ");
                String input = cs.getInputHandle().readLine();
                
                try {
                    // The user types a 1-based number: input 3 gives index 2, the third item.
                    // Non-numeric input or a number outside the list throws and lands in the catch
                    // below.
                    int index = Integer.parseInt(input) - 1;
                    String item = (String)getList().get(index);
                    String tip = getToolTip(item);
                    
                    // Items without a tooltip are chosen directly and the listener gets a null
                    // command; the none item instead clears the selection and notifies nobody.
                    if(tip == null) {
                        if(noneItem != null && item.equals(noneItem)) {
                            setSelected(-1);
                        } else {
                            setSelected(index + 1);
                            
                            try {
                                if(getActionListener() != null) getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, null));
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    } else {                        
                        cs.getOutputHandle().println(tip);
                                                                    
                        cs.getOutputHandle().print(new StringBuffer().append(item).append(" : ").toString());
                        String readed = cs.getInputHandle().readLine();
                        // The value is trimmed before storing, but the listener receives the raw
                        // line. A blank reply keeps the old selection and value only when
                        // isIgnoreSpace is set; otherwise the blank string is stored.
                        String val = readed.trim();
                        
                        //엔터키의 경우는 변경하지 않고 리턴한다.
                        if(val.equals("") && isIgnoreSpace == true) break;

                        setSelected(index + 1);
                        setSelectedValue(val);
                        
                        try {
                            if(getActionListener() != null) getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, readed));
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }                
                } catch(Exception e) {
                	// Reached on an unparsable or out-of-range number; unless isSelectLoop returns
                	// true, focus ends with nothing changed.
                	if(!isSelectLoop()) break;
                }
                
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }     
}

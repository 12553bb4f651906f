package com.lordara.license.v2x;

import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Component;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.FocusListener;
import com.lordara.license.cons.InputHandle;
import com.lordara.license.cons.OutputHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 복수개 데이터를 관리하는 컴포넌트
 *
 */
class MultiInput extends Component implements FocusListener{

	/** 스트링 타입 세부 내용 */
	ArrayList inputList = new ArrayList();
	
	public MultiInput(String name){
		setName(name);
		addFocusListener(this);
	}
	
	public MultiInput(String name, String tip){
		setName(name);
		setTooltip(tip);
		addFocusListener(this);
	}
	
	/**
	 * 컬렉션에 있는 정보를 이 멀티 입력 컴포넌트에 등록한다. 
	 * 기존값을 지우고 새로 등록한다.
	 * @param list  복사할 컬렉션
	 */
	public void setInput(List list){
		inputList.clear();
		for(int i=0; i<list.size(); i++){
			// Each element is stored as its toString() text, so the component holds only strings.
			inputList.add(list.get(i).toString());
		}
	}
	
	/**
	 * 문자열 배열에 있는 정보를 이 멀티 입력 컴포넌트에 등록한다. 
	 * 기존값을 지우고 새로 등록한다.
	 * @param list  복사할 리스트 
	 */
	public void setInput(String[] list){
		inputList.clear();
		for(int i=0; i<list.length; i++){
			inputList.add(list[i]);
		}		
	}
	
	/**
	 * 멀티 입력 컴포넌트에 등록된 컬렉션을 반환한다.
	 */
	public List getInputList(){
		// Returns the live list, not a copy. focusEvent edits it in place.
		return inputList;
	}

	/**
	 * 멀티 입력 컴포넌트에 등록된 모든 항목을 문자열 배열로 반환한다. 
	 * @return 문자열 배열로 반환된 항목
	 */
	public String[] getInputListString(){
		String[] rList = new String[inputList.size()];
		inputList.toArray(rList);
		return rList;
	}

	
	public void print(OutputHandle out) throws IOException {
		out.print(getName());
		String[] list = getInputListString();
		for(int i=0; i<list.length; i++){
			out.print("\n	-> "+list[i]);
		}
	}
	
	public void focusEvent(ActionEvent ae) {
		ConsoleSystem cs = ae.getSystem();
		InputHandle in = cs.getInputHandle(); 
		OutputHandle out = cs.getOutputHandle();
		
		try{
			while(true){

				if(getTooltip() != null){
					out.println("	"+getTooltip());	
				}				
				out.println("	"+getName());
				List list = getInputList();
				for(int i=0; i<list.size(); i++){
					out.println("		 ->("+(i+1)+")"+list.get(i));
				}
				out.print("		 ->");

				String input = in.readLine();		
				// An empty or blank line ends editing.
				if(input.trim().equals("")){
					return;
				}

				// 번호 입력이면 해당 항목 삭제/편집, 그 외 입력은 새 항목으로 추가한다.
				try{
					// Only 1..size selects an item. Any other number or text is added as a new
					// entry. With 2 items, "5" is added as "5", and "0" gives index -1 and is
					// added as "0".
					int index = Integer.parseInt(input) - 1;
					String item = (String) list.get(index);
					out.print("삭제(D), 편집(E), 취소(입력없이Enter):");
					String sel = in.readLine().trim().toUpperCase();
					if(sel.equals("D")){
						// Removes the first equal string, so with duplicate entries this can be an
						// earlier entry than the one selected.
						list.remove(item);
					}
					else if(sel.equals("E")){
						out.print("		 ->");
						input = in.readLine();
						// A blank edit keeps the old value.
						if(!input.trim().equals(""))
						list.set(index, input);
					}					
				}catch(NumberFormatException | IndexOutOfBoundsException ex2){
					list.add(input);
					// The listener is told only about added entries, not about edits or deletions.
					if(getActionListener() != null)
					getActionListener().actionPerformed(new ActionEvent(ae.getSystem(), this, input));
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}	
}

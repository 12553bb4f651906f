/*
 * Console panel that edits one license product. setWorking keeps the given product as the source,
 * edits a copy, and fills the prompts from that copy through inputMapping. On leaving,
 * productMapping writes the prompts back into the copy, and movePrevious saves the copy into the
 * source only if the two differ and the user agrees. Choice prompts are translated both ways
 * between list positions and the product's stored encodings: period strings such as "day:30",
 * numeric check levels, and yyyyMMdd dates. childAction checks typed dates as they are entered.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.ConsoleSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds one input widget per product field. srcPrd and tarPrd stay null until setWorking runs, and
 * movePrevious dereferences both, so setWorking must be called before the user can leave this
 * panel.
 */
class ProductPanel
    extends INIConPanel {

    /**
     * Passed to the superclass constructor as this panel's key.
     */
    static final String key = "제품 정보 입력 패널";

    CheckInput domain = null;
    CheckInput service = null;

    CheckInput text = null;
    CheckInput info = null;

    ComboCheckInput period = null;
    /**
     * Each level combo gets the same three entries from addLevel, so list positions 1 to 3
     * correspond to stored levels 0 to 2.
     */
    ComboCheckInput ipLevel = null;
    ComboCheckInput dateLevel = null;
    ComboCheckInput accessLevel = null;
    ComboCheckInput blockLevel = null;

    /**
     * These lists are written to the product only when non-empty; an empty list removes the
     * matching product field.
     */
    MultiInput ipAddr = null;
    MultiInput accessCode = null;
    MultiInput blockCode = null;

    /**
     * The date labels in these combos are fixed when the panel is built, but productMapping
     * recomputes relative dates from the clock at mapping time.
     */
    ComboCheckInput validBegin = null;
    ComboCheckInput validEnd = null;

    int WORK_MODE = -1;
    /**
     * srcPrd is the caller's product and changes only on a confirmed save; tarPrd is the working
     * copy that the prompts read from and write to.
     */
    Product srcPrd = null;
    Product tarPrd = null;

    protected ProductPanel() {
        super(key);
        domain = new CheckInput("도메인명(grant.domain)",
                                "!.라이센스가 허용되는 기관 또는 업체의 대표명을 입력합니다."
                                + " ex:) 가나상사, xx물산, xx주식회사");
        service = new CheckInput("서비스명(grant.service)",
                                 "!.제품이 동작되는 서비스명을 입력합니다."
                                 + " ex:) 인터넷뱅킹");
        text = new CheckInput("허용 정보 텍스트(grant.text)",
                              "!.라이센스가 허용되는 정보를 입력하십시오."
                              + " ex:) 입력->\"이 라이센스는 XX회사의 XX서비스에만 허용됩니다\"");
        info = new CheckInput("제품 정보(grant.info)",
                              "!제품이 설치되는 환경정보와 유형을 입력하십시오. \n"
                              + " ex:) Hardware/OS/Software/Lang/Type/Version ex:) IBMAIX/Unix/WebLogic/Java/SDK/2.2.0");

        period = new ComboCheckInput("확인주기(check.period)"
                                     , "!.라이센스 모듈이 동작하는 주기를 선택합니다.");
        period.addList("런타임시 최초에만");
        period.addList("매번 확인");
        period.addList("특정시간 경과 이후", "!.시간(x)을 입력하십시오.");
        period.addList("특정일수 경과 이후", "!.일수(x)를 입력하십시오.");
        period.addList("특정달수 경과 이후", "!.달수(x)를 입력하십시오.");
        period.addList("확율적 확인", "!.확율(1/x)을 입력하십시오.");
        period.setIgnoreSpace(true);

        period.addNoneList("선택하지 않음");
        ipLevel = new ComboCheckInput("호스트IP검증수준(check.ip.level)", "!.호스트의 IP주소 검증 수준을 선택합니다.");
        dateLevel = new ComboCheckInput("유효기간검증수준(check.validdate.level)",
                                        "!.유효기간 검증 수준을 선택합니다.");
        accessLevel = new ComboCheckInput("API허용검증수준(check.access.level)",
                                          "!.API 허용 검증 수준을 선택합니다.");
        blockLevel = new ComboCheckInput("API차단검증수준(block.access.level)",
                                         "!.API 차단 검증 수준을 선택합니다.");

        addLevel(ipLevel);
        addLevel(dateLevel);
        addLevel(accessLevel);
        addLevel(blockLevel);

        ipAddr = new MultiInput("접근 허용 호스트 목록(grant.ipaddress)"
                                , "!.라이센스를 허용할 호스트의 IP주소를 입력합니다.");
        accessCode = new MultiInput("접근 허용 API(grant.access)"
                                    , "!.허용할 API를 입력합니다."
                                    + " ex:) com.lordara.Test{func1|func2} 함수구분자 -> \"|\"");
        blockCode = new MultiInput("접근 차단 API(block.access)"
                                   , "!.차단할 API를 입력합니다."
                                   + " ex:) com.lordara.Test{func1|func2} 함수구분자 -> \"|\"");

        // Today and the day seven days back are formatted as yyyy.MM.dd for the begin-date labels
        // only.
        KSDateFormat sdf = new KSDateFormat("yyyy.MM.dd");
        Calendar currCal = Calendar.getInstance();
        Calendar before1weekCal = Calendar.getInstance();
        before1weekCal.add(Calendar.DAY_OF_YEAR, -7);
        validBegin = new ComboCheckInput("유효기간 시작일(validdate.begin)"
                                         , "!.이 제품의 라이센스 유효기간 시작일을 선택합니다.");
        validBegin.addList("현재 날짜(" + sdf.format(currCal.getTime()) + ")");
        validBegin.addList("1주일 이전(" + sdf.format(before1weekCal.getTime()) + ")");
        validBegin.addList("직접입력(yyyyMMdd)"
                           , "!.yyyyMMdd 형식으로 입력하여 주십시오.");
        validBegin.addNoneList("선택하지 않음");
        validBegin.setIgnoreSpace(true);
        validEnd = new ComboCheckInput("유효기간 만료일(validdate.end)"
                                       , "!.이 제품의 라이센스 유효기간 만료일을 선택합니다.");
        // currCal advances one year per pass, so positions 1 to 5 show today plus 1 to 5 years.
        // The direct-input entry then lands at position 6, which productMapping relies on.
        for (int i = 1; i <= 5; i++) {
            currCal.add(Calendar.YEAR, 1);
            validEnd.addList(i + "년 (" + sdf.format(currCal.getTime()) + ")");
        }
        validEnd.addList("직접입력(yyyyMMdd)"
                         , "!.yyyyMMdd 형식으로 입력하여 주십시오.");

        validEnd.addNoneList("선택하지 않음");
        validEnd.setIgnoreSpace(true);

        addComponent(domain);
        addComponent(service);
        addComponent(text);
        addComponent(info);

        addComponent(period);

        addComponent(ipLevel);
        addComponent(dateLevel);
        addComponent(accessLevel);
        addComponent(blockLevel);

        addComponent(ipAddr);
        addComponent(accessCode);
        addComponent(blockCode);
        addComponent(validBegin);
        addComponent(validEnd);

        // Only these three combos report edits to childAction, whose period branch does nothing.
        period.addActionListener(this);
        validBegin.addActionListener(this);
        validEnd.addActionListener(this);
    }

    /**
     * The copy keeps the source untouched until a confirmed save; inputMapping must run after the
     * copy because it reads tarPrd.
     */
    public void setWorking(Product prd) {
        srcPrd = prd;
        tarPrd = srcPrd.copyClone();
        inputMapping(); /* product data mapping */
    }

    /**
     * Refuses the jump to the main menu, so leaving has to go through movePrevious, where the save
     * prompt runs.
     */
    public void moveRoot(ConsoleSystem cs) {
        INIConUtil.println("현재 작업패널에서는 메인메뉴로 이동할 수 없습니다.");
        INIConUtil.printEnter(null);
    }

    /**
     * productMapping runs first so the comparison sees the latest prompt values. The panel moves
     * back whether or not anything was saved.
     */
    public void movePrevious(ConsoleSystem cs) {
        productMapping();
        if (!srcPrd.equals(tarPrd)) {
            if (INIConUtil.isSelectedYes("입력된 정보를 저장합니까?")) {
                srcPrd.set(tarPrd);
                INIConUtil.println(srcPrd.toString());
                INIConUtil.printEnter(null);
            }
        }
        super.movePrevious(cs);
    }

    /**
     * Entry order sets the level meaning: no check, print a warning, block access, giving levels
     * 0, 1 and 2 after the minus-one mapping.
     */
    void addLevel(ComboCheckInput combo) {
        combo.addList("검증안함");
        combo.addList("경고메세지 출력");
        combo.addList("접근차단");
        combo.addNoneList("선택하지 않음");
    }

    void productMapping() {
        tarPrd.setGrantDomain(domain.getInput());
        tarPrd.setGrantService(service.getInput());
        tarPrd.setGrantText(text.getInput());
        tarPrd.setGrantInfo(info.getInput());
        // Each period label is turned into its stored string, with the typed value appended for
        // the four parameterised entries; for example, the day-count entry with 30 typed gives
        // "day:30". No selection, or a label matching none of the branches, stores null.
        String list = period.getSelected();

        String repl = null;
        if (list == null) {
            repl = null;
        }
        else if (list.equals("런타임시 최초에만")) {
            repl = "once";
        }
        else if (list.equals("매번 확인")) {
            repl = "everytime";
        }
        else if (list.equals("특정시간 경과 이후")) {
            repl = "hour" + ":" + period.getSelectedValue();
        }
        else if (list.equals("특정일수 경과 이후")) {
            repl = "day" + ":" + period.getSelectedValue();
        }
        else if (list.equals("특정달수 경과 이후")) {
            repl = "month" + ":" + period.getSelectedValue();
        }
        else if (list.equals("확율적 확인")) {
            repl = "prob:" + period.getSelectedValue();
        }
        tarPrd.setPeriod(repl);

        // Position -1 means nothing was chosen and is stored as -1; otherwise the level is the
        // position minus one, so the third entry (block access) gives level 2.
        if (ipLevel.getSelectedIndex() != -1) {
            tarPrd.setIpCheckLevel(ipLevel.getSelectedIndex() - 1);
        }
        else {
            tarPrd.setIpCheckLevel(-1);
        }

        if (dateLevel.getSelectedIndex() != -1) {
            tarPrd.setValidDateCheckLevel(dateLevel.getSelectedIndex() - 1);
        }
        else {
            tarPrd.setValidDateCheckLevel(-1);
        }

        if (accessLevel.getSelectedIndex() != -1) {
            tarPrd.setAccessCheckLevel(accessLevel.getSelectedIndex() - 1);
        }
        else {
            tarPrd.setAccessCheckLevel(-1);
        }

        if (blockLevel.getSelectedIndex() != -1) {
            tarPrd.setBlockCheckLevel(blockLevel.getSelectedIndex() - 1);
        }
        else {
            tarPrd.setBlockCheckLevel(-1);
        }

        if (ipAddr.getInputList().size() > 0) {
            tarPrd.setGrantIPs((ArrayList)ipAddr.getInputList());
        }
        else {
            tarPrd.removeGrantIP();
        }

        if (accessCode.getInputList().size() > 0) {
            tarPrd.setGrantAccess((ArrayList)accessCode.getInputList());
        }
        else {
            tarPrd.removeGrantAccess();
        }

        if (blockCode.getInputList().size() > 0) {
            tarPrd.setBlockAccess((ArrayList)blockCode.getInputList());
        }
        else {
            tarPrd.removeBlockAccess();
        }

        // The begin date is chosen by label prefix. Today and seven days back are read from the
        // clock now, not from the label text. A direct-input value that fails to parse only prints
        // a stack trace and leaves tarPrd's begin date as it was, as does a selection that matches
        // no prefix.
        if (validBegin.getSelectedIndex() != -1) {
            String sel = validBegin.getSelected();
            Calendar cal = Calendar.getInstance();
            if(sel != null && sel.startsWith("현재 날짜")) {
                tarPrd.setBeforeDate(cal.getTime());
            } else
            if(sel != null && sel.startsWith("1주일 이전")) {
                cal.add(Calendar.DAY_OF_YEAR, -7);
                tarPrd.setBeforeDate(cal.getTime());
            } else
            if(sel != null && sel.startsWith("직접입력")) {
                String cst = validBegin.getSelectedValue();
                KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
                try {
                    Date cstDate = sdf.parse(cst);
                    tarPrd.setBeforeDate(cstDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            tarPrd.setBeforeDate(null);
        }


        // Positions 1 to 5 mean that many years from the moment of mapping; for example, position
        // 2 sets the end date two years after now. Position 6 is the direct-input entry, and any
        // other chosen position leaves the end date unchanged.
        if (validEnd.getSelectedIndex() != -1) {
            int sel = validEnd.getSelectedIndex();
            if (sel < 1 || sel > 5) {
                if(sel == 6) { // index of the direct input entry
                    String cst = validEnd.getSelectedValue();
                    KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
                    try {
                        Date cstDate = sdf.parse(cst);
                        tarPrd.setAfterDate(cstDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.YEAR, sel);
                tarPrd.setAfterDate(cal.getTime());
            }
        } else {
            tarPrd.setAfterDate(null);
        }
    }

    /**
     * Reverses productMapping. A combo is set only when the product holds a value; otherwise it
     * keeps whatever selection it already had.
     */
    void inputMapping() {

        domain.setInput(tarPrd.getGrantDomain());
        service.setInput(tarPrd.getGrantService());
        text.setInput(tarPrd.getGrantText());
        info.setInput(tarPrd.getGrantInfo());
        // Each stored period prefix selects its list position and restores the typed part; for
        // example, "day:30" selects position 4 and puts "30" back as that entry's value. Unknown
        // strings select nothing.
        String prd = tarPrd.getPeriod();
        if (prd != null) {
            if (prd.equals("once")) {
                period.setSelected(1);
            }
            else if (prd.equals("everytime")) {
                period.setSelected(2);
            }
            else if (prd.startsWith("hour:")) {
                period.setSelected(3);
                period.setListValue("특정시간 경과 이후",
                                    prd.substring("hour:".length()));
            }
            else if (prd.startsWith("day:")) {
                period.setSelected(4);
                period.setListValue("특정일수 경과 이후",
                                    prd.substring("day:".length()));
            }
            else if (prd.startsWith("month:")) {
                period.setSelected(5);
                period.setListValue("특정달수 경과 이후",
                                    prd.substring("month:".length()));
            }
            else if (prd.startsWith("prob:")) {
                period.setSelected(6);
                period.setListValue("확율적 확인",
                                    prd.substring("prob:".length()));
            }
        }

        // Adding one undoes the minus-one mapping, so stored level 0 selects the first entry.
        if (tarPrd.getIpCheckLevel() != -1) {
            ipLevel.setSelected(tarPrd.getIpCheckLevel() + 1);
        }

        if (tarPrd.getValidDateCheckLevel() != -1) {
            dateLevel.setSelected(tarPrd.getValidDateCheckLevel() + 1);
        }

        if (tarPrd.getAccessCheckLevel() != -1) {
            accessLevel.setSelected(tarPrd.getAccessCheckLevel() + 1);
        }

        if (tarPrd.getBlockCheckLevel() != -1) {
            blockLevel.setSelected(tarPrd.getBlockCheckLevel() + 1);
        }

        if (tarPrd.getGrantIPs() != null) {
            ipAddr.setInput(tarPrd.getGrantIPs());
        }
        if (tarPrd.getGrantAccess() != null) {
            accessCode.setInput(tarPrd.getGrantAccess());
        }
        if (tarPrd.getBlockAccess() != null) {
            blockCode.setInput(tarPrd.getBlockAccess());
        }

        // Stored dates always come back as the direct-input entry in yyyyMMdd. The next
        // productMapping therefore re-parses them at day precision instead of recomputing a
        // relative date.
        if (tarPrd.getBeforeDate() != null) {
            KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
            validBegin.setSelected("직접입력(yyyyMMdd)");
            validBegin.setListValue("직접입력(yyyyMMdd)"
                                    , sdf.format(tarPrd.getBeforeDate()));
        }
        if (tarPrd.getAfterDate() != null) {
            KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
            validEnd.setSelected("직접입력(yyyyMMdd)");
            validEnd.setListValue("직접입력(yyyyMMdd)"
                                  , sdf.format(tarPrd.getAfterDate()));
        }
    }

    /* CheckInput return value check */
    public void childAction(ActionEvent ae) {
        // When a date combo's direct-input entry is chosen, the typed text is test-parsed as
        // yyyyMMdd. On failure the user is shown the expected format and the selection is reset
        // with setSelected(-1); if that leaves the index at -1, productMapping stores no date for
        // that field.
        Object src = ae.getSource();
        if (src.equals(period)) {
            // period input needs no extra check
        }
        else if (src.equals(validBegin)) {
            String tmp = validBegin.getSelected();
            if(tmp != null && tmp.equals("직접입력(yyyyMMdd)")) {
                String cst = ae.getInput();
                KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
                try {
                    sdf.parse(cst);
                } catch (Exception e) {
                    INIConUtil.println("입력은 yyyyMMdd(ex:2005년 5월 22일 -> \"20050522\") 양식을 맞춰 입력하십시오.");
                    INIConUtil.printEnter(null);
                    validBegin.setSelected(-1);
                }
            }
        } else if (src.equals(validEnd)) {
            // Same format check for the end date, with the same reset on failure.
            String tmp = validEnd.getSelected();
            if(tmp != null && tmp.equals("직접입력(yyyyMMdd)")) {
                String cst = ae.getInput();
                KSDateFormat sdf = new KSDateFormat("yyyyMMdd");
                try {
                    sdf.parse(cst);
                } catch (Exception e) {
                    INIConUtil.println("입력은 yyyyMMdd(ex:2005년 5월 22일 -> \"20050522\") 양식을 맞춰 입력하십시오.");
                    INIConUtil.printEnter(null);
                    validEnd.setSelected(-1);
                }
            }
        }

    }
}

/*
 * Provides a console panel for creating or editing a license file, kept as a working list of
 * Product entries in prds. The user either clears the list or loads an existing file through
 * checkLoadLicenseFile, edits the COMMON entry and per-product entries in a ProductPanel, and can
 * preview the result. The build step turns prds into signed bytes in memory using a challenge and
 * a secret, runs CheckApplicable checks, and only then writes the bytes to disk. Preview and build
 * both refuse to run while prds is empty. The product template list is shared across instances and
 * loaded once, on the first add.
 */
package com.lordara.license.v2x;

import com.lordara.license.KSDateFormat;
import com.lordara.license.LicenseException;
import com.lordara.license.LicenseFileLoader;
import com.lordara.license.cons.ActionEvent;
import com.lordara.license.cons.Combo;
import com.lordara.license.cons.ConsoleSystem;
import com.lordara.license.cons.Menu;
import com.lordara.license.crypto.CryptoException;
import com.lordara.license.crypto.CryptoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as its own action listener, so every menu selection lands in childAction, which branches on
 * the event source.
 */
class ManagePanel extends INIConPanel {

  /**
   * 콘솔 화면 표현 키
   */
  static final String key = "라이센스 파일 관리";

  /**
   * 제품 정보 정적 리스트
   */
  static ArrayList iniPrdList = null;

  /**
   * 대상 라이센스 파일
   */
  ComboCheckInput licFile;

  /**
   * 공통부 지정
   */
  Menu common;

  /**
   * 라이센스 정보 추가
   */
  Menu addProduct;

  /**
   * 라이센스 정보 삭제
   */
  Menu removeProduct;

  /**
   * 라이센스 정보 편집
   */
  Menu modifyProduct;

  /**
   * 파일 작성
   */
  Menu build;

  /**
   * 화면 표현
   */
  Combo preview;

  /**
   * 라이센스 정보
   */
  ArrayList prds = new ArrayList();

  /**
   * <code>ManagePanel</code>의 생성자
   */
  protected ManagePanel() {
    // The key is the panel's console label, passed to the parent panel.
    super(ManagePanel.key);

    licFile = new ComboCheckInput("라이센스 파일");
    licFile.addList("새 파일");
    licFile.addList(
        "파일 열기",
        "!.파일 이름 입력(입력이 없을 경우 \"lordara.lic\"로 지정됨)");
    // The second entry's text starts with "!.", and that entry's branch in childAction reads typed
    // input through ae.getInput() as the file name.
    licFile.setSelectLoop(false);

    common = new Menu("공통부 입력");
    addProduct = new Menu("제품 라이센스 정보 추가");
    removeProduct = new Menu("제품 라이센스 정보 삭제");
    modifyProduct = new Menu("제품 라이센스 정보 편집");

    preview = new ComboCheckInput("미리 보기");
    preview.addList("실제처리정책");
    preview.addList("저장될원문");
    preview.setValuePrint(false);

    build = new Menu("라이센스 파일 생성");

    this.addComponent(licFile);
    this.addComponent(common);
    this.addComponent(addProduct);
    this.addComponent(removeProduct);
    this.addComponent(modifyProduct);
    this.addComponent(preview);
    this.addComponent(build);

    // Without these registrations a selection would never reach childAction.
    licFile.addActionListener(this);
    common.addActionListener(this);
    addProduct.addActionListener(this);
    removeProduct.addActionListener(this);
    modifyProduct.addActionListener(this);
    preview.addActionListener(this);
    build.addActionListener(this);
  }

  /**
   * 선택 시 처리.
   * 
   * @param    ae   Action 이벤트
   */
  public void childAction(ActionEvent ae) {
    Object src = ae.getSource();

    if (src.equals(licFile)) {
      // Index 1 clears the working list for a new file; index 2 loads an existing file.
      if (licFile.getSelectedIndex() == 1) {
        prds.clear();
      }
      else if (licFile.getSelectedIndex() == 2) {
        String editFile = ae.getInput();

        // A blank or all-space entry falls back to lordara.lic in the working directory.
        if (editFile.trim().equals("")) {
          editFile = "lordara.lic";
        }

        File eFile = new File(editFile);

        // Resetting the selection to -1 leaves the panel with no target file when the path is
        // missing or is a directory.
        if (!eFile.isFile()) {
          licFile.setSelected(-1);
          INIConUtil.printEnter(eFile.getAbsolutePath() + " 는 존재하지 않습니다. Enter키를 입력하십시오.");
          return;
        }

        INIConUtil.println("불러올 파일 : " + eFile.getAbsolutePath());

        // Declining the prompt returns before anything is loaded, so prds keeps its current
        // entries.
        if (!INIConUtil.isSelectedYes("이전에 작업한 정보는 모두 취소됩니다. 계속하여 파일을 읽습니까?")) {
          licFile.setSelected(-1);
          return;
        }

        // checkLoadLicenseFile opens whatever getSelectedValue returns, so the absolute path must
        // be stored before the call.
        licFile.setSelectedValue(eFile.getAbsolutePath());

        checkLoadLicenseFile();
      }
    }
    else if (src.equals(common)) {
      Product comm = null;

      // Without a break, the last COMMON entry wins if the list ever holds more than one.
      for (int i = 0; i < prds.size(); i++) {
        Product prd = (Product) prds.get(i);

        if (prd.getName().equals("COMMON")) {
          comm = prd;
        }
      }

      // When no COMMON entry exists, one is created and appended to the end of prds before it is
      // edited.
      if (comm == null) {
        comm = new Product("COMMON");
        prds.add(comm);
      }

      // The ProductPanel class is looked up by name once and cached in productPanelClass for later
      // calls.
      ProductPanel pp = (ProductPanel) INIConPanel
          .createPanel(productPanelClass == null
              ? (productPanelClass = classOf("com.lordara.license.v2x.ProductPanel"))
              : productPanelClass);

      // If createPanel gives null the screen is not switched, but any entry added above stays in
      // prds.
      if (pp != null) {
        pp.setWorking(comm);

        ae.getSystem().setPanel(pp);
      }
    }
    else if (src.equals(addProduct)) {
      // 새로운 제품 라이센스 정보를 추가한다.
      if (iniPrdList == null) {
        // iniPrdList is static, so this template lookup happens only until a non-null list has
        // been obtained. A null result is reported and retried on the next add.
        iniPrdList = INIProductsInfo.getProducts();

        if (iniPrdList == null) {
          INIConUtil.printEnter("표현할 제품정보가 없습니다");
          return;
        }
      }

      // One extra slot holds the manual-entry choice. For example, three templates give indices 0
      // to 2 for templates and 3 for manual entry.
      String[] list = new String[iniPrdList.size() + 1];

      for (int i = 0; i < iniPrdList.size(); i++) {
        list[i] = ((Product) iniPrdList.get(i)).getName();
      }

      list[list.length - 1] = "(제품명 직접입력)";

      INIConUtil.println("추가할 제품을 선택하십시오");
      int sel = INIConUtil.getSelected(list);

      // A result of -1 is treated as a cancel.
      if (sel == -1) {
        return;
      }

      Product targetPrd = null;

      // Any index at or past the last slot means the user types the product name instead of
      // picking a template.
      if (sel >= (list.length - 1)) {
        String newName = INIConUtil.getInput("제품명 입력 : ");

        if (!INIConUtil.hasInput(newName)) {
          return;
        }

        targetPrd = new Product(newName);
      }
      else {
        // The chosen template goes through copyClone() rather than being put into prds directly.
        targetPrd = ((Product) iniPrdList.get(sel)).copyClone();
      }

      // The new product is added before its editor opens, so it stays in the list even if no panel
      // is shown.
      prds.add(targetPrd);

      ProductPanel pp = (ProductPanel) INIConPanel
          .createPanel(productPanelClass == null
              ? (productPanelClass = classOf("com.lordara.license.v2x.ProductPanel"))
              : productPanelClass);

      if (pp != null) {
        pp.setWorking(targetPrd);

        ae.getSystem().setPanel(pp);
      }
    }
    else if (src.equals(removeProduct)) {
      // 라이센스 제품 정보를 삭제한다.
      int sel = getSelectedProduct();

      if (sel != -1) {
        Product prd = (Product) prds.get(sel);

        // COMMON is refused here because preview and build depend on it.
        if (prd.getName().equals("COMMON")) {
          INIConUtil.println("공통부는 삭제할 수 없습니다");
          INIConUtil.printEnter(null);

          return;
        }

        // The label shows "name : service" when a grant service is set, and the bare name
        // otherwise.
        String prdName = prd.getName()
            + (prd.getGrantService() != null
                ? (" : " + prd.getGrantService())
                : "");

        INIConUtil.println(prd.toString());

        if (INIConUtil.isSelectedYes("위 의 제품정보(" + prdName + ")를 삭제합니까")) {
          prds.remove(sel);
        }
      }
    }
    else if (src.equals(modifyProduct)) {
      // 라이센스 제품 정보를 편집한다.
      int sel = getSelectedProduct();

      if (sel != -1) {
        Product prd = (Product) prds.get(sel);

        // COMMON is edited only through the common menu, which also creates it when it is missing.
        if (prd.getName().equals("COMMON")) {
          INIConUtil.println("\"메뉴의 \"공통부 입력\"을 선택하십시오.");
          INIConUtil.printEnter(null);

          return;
        }

        ProductPanel pp = (ProductPanel) INIConPanel
            .createPanel(productPanelClass == null
                ? (productPanelClass = classOf("com.lordara.license.v2x.ProductPanel"))
                : productPanelClass);

        if (pp != null) {
          pp.setWorking(prd);

          ae.getSystem().setPanel(pp);
        }
      }
    }
    else if (src.equals(preview)) {
      if (!hasMappedInfo()) {
        return;
      }

      // Index 1 shows the policy as it would be enforced, and index 2 shows each entry's raw text.
      // Any other index prints an empty buffer.
      int viewType = preview.getSelectedIndex();

      if (viewType == -1) {
        return;
      }

      StringBuffer sb = new StringBuffer();

      if (viewType == 1) {
        // The domain is read from whichever entry is first in prds, which is not necessarily
        // COMMON.
        sb.append("\n * 도메인 : " + ((Product) prds.get(0)).getGrantDomain());
        sb.append("\n * 라이센스 제품 목록 : ");

        // 제품 정보 복사
        ArrayList pList = new ArrayList();

        // The entries are run through copyClone() before commonWrap is applied to them, so the
        // preview works on those results and not on the entries held in prds.
        for (int i = 0; i < prds.size(); i++) {
          pList.add(((Product) prds.get(i)).copyClone());
        }

        Product comm = null;

        for (int i = 0; i < pList.size(); i++) {
          Product temp = (Product) pList.get(i);

          if (temp.getName().equals("COMMON")) {
            comm = temp;

            break;
          }
        }

        if (comm == null) {
          INIConUtil.printEnter("공통부를 입력하여 주시기 바랍니다");

          return;
        }

        // 공통부 적용
        for (int i = 0; i < pList.size(); i++) {
          Product temp = (Product) pList.get(i);

          if (!temp.getName().equals("COMMON")) {
            temp.commonWrap(comm);
          }
        }

        pList.remove(comm);

        for (int i = 0; i < pList.size(); i++) {
          Product prd = (Product) pList.get(i);

          sb.append("\n\t-" + prd.getName() + " : " + prd.getGrantService());

          ArrayList ipList = (ArrayList) prd.getGrantIPs();

          // A missing IP list or level 0 prints "not checked". Levels 1 and 2 print warn and
          // block. Any other level prints no level line, though the IPs are still listed.
          if ((ipList == null) || (prd.getIpCheckLevel() == 0)) {
            sb.append("\n\t\t-IP 검증 수준 : 검증안함");
          }
          else if (prd.getIpCheckLevel() == 1) {
            sb.append("\n\t\t-IP 검증 수준 : 경고출력");
          }
          else if (prd.getIpCheckLevel() == 2) {
            sb.append("\n\t\t-IP 검증 수준 : 차단");
          }

          if (ipList != null) {
            for (int j = 0; j < ipList.size(); j++) {
              sb.append("\n\t\t\t-허용호스트IP : " + ipList.get(j));
            }
          }

          ArrayList acList = (ArrayList) prd.getGrantAccess();

          // Access and block levels use <= 0 for "not checked", so negative levels count as
          // unchecked. The IP and date levels compare with 0 only.
          if ((acList == null) || (prd.getAccessCheckLevel() <= 0)) {
            sb.append("\n\t\t-API 허용 수준 : 검증안함");
          }
          else if (prd.getAccessCheckLevel() == 1) {
            sb.append("\n\t\t-API 허용 수준 : 경고출력");
          }
          else if (prd.getAccessCheckLevel() == 2) {
            sb.append("\n\t\t-API 허용 수준 : 차단");
          }

          if (acList != null) {
            for (int j = 0; j < acList.size(); j++) {
              sb.append("\n\t\t\t-허용 API : " + acList.get(j));
            }
          }

          ArrayList bkList = (ArrayList) prd.getBlockAccess();

          if ((bkList == null) || (prd.getBlockCheckLevel() <= 0)) {
            sb.append("\n\t\t-API 차단 수준 : 검증안함");
          }
          else if (prd.getBlockCheckLevel() == 1) {
            sb.append("\n\t\t-API 차단 수준 : 경고출력");
          }
          else if (prd.getBlockCheckLevel() == 2) {
            sb.append("\n\t\t-API 차단 수준 : 차단");
          }

          if (bkList != null) {
            for (int j = 0; j < bkList.size(); j++) {
              sb.append("\n\t\t\t-차단 API : " + bkList.get(j));
            }
          }

          // Dates count as checked only when both bounds and a non-zero level are present.
          if ((prd.getBeforeDate() == null)
              || (prd.getAfterDate() == null)
              || (prd.getValidDateCheckLevel() == 0)) {
            sb.append("\n\t\t-유효기간 검증 수준 : 검증안함");
          }
          else if (prd.getValidDateCheckLevel() == 1) {
            sb.append("\n\t\t-유효기간 검증 수준 : 경고출력");
          }
          else if (prd.getValidDateCheckLevel() == 2) {
            sb.append("\n\t\t-유효기간 검증 수준 : 차단");
          }

          if ((prd.getBeforeDate() != null) && (prd.getAfterDate() != null)) {
            // Both dates are formatted as year.month.day, with no time part.
            KSDateFormat sdf = new KSDateFormat("yyyy.MM.dd");

            sb.append("\n\t\t\t-유효기간 시작일 : " + sdf.format(prd.getBeforeDate()));
            sb.append("\n\t\t\t-유효기간 만료일 : " + sdf.format(prd.getAfterDate()));
          }
        }
      }
      else if (viewType == 2) {
        for (int i = 0; i < prds.size(); i++) {
          sb.append(prds.get(i).toString());
        }
      }

      INIConUtil.println(sb.toString());
      INIConUtil.printEnter(null);
    }
    else if (src.equals(build)) {
      if (!hasMappedInfo()) {
        return;
      }

      // A fresh challenge is printed so the user can derive the secret entered at the next prompt.
      long chall = CryptoService.generateChall();

      INIConUtil.println("Challenge : " + chall);

      String input = INIConUtil.getInput("H.SECRET").trim();

      ByteArrayOutputStream bOut = new ByteArrayOutputStream();

      try {
        // The license bytes are produced in memory before any checks or file prompts. Any
        // exception, including a wrong secret, ends the build with "Invalid code". This call also
        // reorders prds and stamps the COMMON entry's dates, and those changes stay even if a
        // later step cancels.
        writeLicenseData(chall, input, bOut);
      }
      catch (Exception e) {
        INIConUtil.println("Invalid code");
        INIConUtil.printEnter(null);

        return;
      }

      CheckApplicable ck = new CheckApplicable(prds, ae.getSystem()
          .getOutputHandle());

      // Failed common or critical checks stop the build outright. Field errors can be overridden
      // by the user.
      if (!ck.checkCommon()) {
        INIConUtil.printEnter(null);

        return;
      }

      if (!ck.checkCritical()) {
        INIConUtil.printEnter(null);

        return;
      }

      if (!ck.checkField()) {
        if (!INIConUtil.isSelectedYes("입력 오류를 무시하고 계속하시겠습니까?")) {
          return;
        }
      }

      String fileName = INIConUtil.getInput("저장할 파일 경로 및 이름");

      // A blank file name means lordara.lic, as in the open path.
      if (fileName.trim().equals("")) {
        fileName = "lordara.lic";
      }

      File writeFile = new File(fileName);
      FileOutputStream fos = null;

      if (!INIConUtil.isSelectedYes(writeFile.getAbsolutePath()
          + " 으로 저장합니다. 계속하시겠습니까?")) {
        return;
      }

      try {
        // An existing file at the path is overwritten with the bytes prepared above.
        fos = new FileOutputStream(writeFile);

        fos.write(bOut.toByteArray());
        fos.flush();

        INIConUtil.println("정상 처리 되었습니다.");
        INIConUtil.printEnter(null);
      }
      catch (Exception e) {
        try {
          if (fos != null) {
            fos.close();
          }
        }
        catch (Exception ex) {}

        // On a write failure the stack trace is printed and the user must press Enter. The finally
        // block closes the stream on every path.
        e.printStackTrace();
        INIConUtil.printEnter(null);
      }
      finally {
        try {
          if (fos != null) {
            fos.close();
          }
        }
        catch (Exception ex) {}
      }
    }
  }

  /**
   * 라이센스 정보가 있는지 확인한다.
   * 
   * @return   있으면 true
   */
  protected boolean hasMappedInfo() {
    // Prints a notice and waits for Enter before returning false, so callers can simply return.
    if (this.prds.size() == 0) {
      INIConUtil.println("맵핑되어 있는 정보가 없습니다.");
      INIConUtil.printEnter(null);

      return false;
    }

    return true;
  }

  /**
   * 제품 정보를 사용자로부터 선택한다.
   * 
   * @return   선택된 인덱스
   */
  protected int getSelectedProduct() {
    if (!hasMappedInfo()) {
      return -1;
    }

    // Labels follow prds order, so the index returned maps straight back into prds, and -1 comes
    // back when the list is empty.
    String[] list = new String[prds.size()];

    for (int i = 0; i < prds.size(); i++) {
      Product prd = (Product) prds.get(i);
      String print = prd.getName();

      if (prd.getGrantService() != null) {
        print = print + " : " + prd.getGrantService();
      }

      list[i] = print;
    }

    return INIConUtil.getSelected(list);
  }

  /**
   * 라이센스를 로딩한다.
   */
  protected void checkLoadLicenseFile() {
    InputStream inStream = null;

    try {
      // Every failure in this method, including these thrown ones, reaches the outer catch. That
      // catch clears the selection and replaces prds with an empty list.
      if (licFile == null) {
        throw new LicenseException(LicenseException.INVALID_PRODUCT);
      }

      String selectedValue = licFile.getSelectedValue();

      if (selectedValue != null) {
        inStream = new FileInputStream(selectedValue);
      }

      if (inStream == null) {
        throw new LicenseException(LicenseException.INVALID_LICENSEFILE);
      }

      LicenseFileLoader fileLoader = new LicenseFileLoader();

      try {
        // A LicenseException from loading does not stop the read. The user can choose to continue
        // with a bad signature or any other validation error, and declining returns with prds
        // unchanged.
        fileLoader.load(inStream);
      }
      catch (LicenseException e) {
        e.printStackTrace();

        if (e.getErrorCode() == LicenseException.INVALID_SIGN) {
          // 서명이 옳바르게 되지 않은 경우
          if (!INIConUtil.isSelectedYes("전자서명이 올바르지 않습니다. 계속 읽으시겠습니까?")) {
            return;
          }
        }
        else {
          e.printStackTrace();

          if (!INIConUtil.isSelectedYes("라이센스 검증 오류가 발생하였습니다. 계속 읽으시겠습니까?")) {
            return;
          }
        }
      }

      // 파일 읽어들이기
      LicenseDataParser_v20 parser = new LicenseDataParser_v20();

      // On success, prds is replaced by the list parsed from the loader's content.
      prds = parser.parseProductList(fileLoader.getContent().toString());

      INIConUtil.println("정상적으로 정보를 읽어들였습니다");
      INIConUtil.printEnter(null);
    }
    catch (Exception e) {
      e.printStackTrace();

      if (licFile != null) {
        licFile.setSelected(-1);
      }

      prds = new ArrayList();
    }
    finally {
      try {
        if (inStream != null) {
          inStream.close();
        }
      }
      catch (Exception e) {}
    }
  }

  /**
   * license data
   * 
   * @param chall challenge
   * @param secret H-SECRET
   * @param out output stream
   * @throws CryptoException crypto error
   * @throws IOException IO error occur
   */
  private void writeLicenseData(long chall, String secret, OutputStream out)
      throws CryptoException, IOException {
    // Moves COMMON to index 0 so it is written first. For example, [A, COMMON, B] becomes [COMMON,
    // A, B]. The loop then goes on at the next index, and A, already visited, is not seen twice.
    for (int i = 0; i < prds.size(); i++) {
      Product prd = (Product) prds.get(i);

      if (prd.getName().equals("COMMON")) {
        prds.remove(prd);
        prds.add(0, prd);

        Date currDate = new Date();

        // The first build sets the issue date, and later builds of a loaded or rebuilt COMMON
        // update lastUpdate instead.
        if (prd.getIssueDate() == null) {
          prd.setIssueDate(currDate);
        }
        else {
          prd.setLastUpdate(currDate);
        }
      }
    }

    StringBuffer content = new StringBuffer();

    for (int i = 0; i < prds.size(); i++) {
      // Each entry's text is followed by "!\n" in the content handed to LicenseDataWriter.
      content.append(prds.get(i).toString());
      content.append("!\n");
    }

    LicenseDataWriter writer = new LicenseDataWriter(content.toString());

    // The writer gets the challenge and secret with the plain content and emits the result to out.
    // Exceptions propagate, and the build step reports them as an invalid code.
    writer.writeTo(chall, secret, out);
  }

  /**
   * @param cs 콘솔 시스템
   */
  public void helpMode(ConsoleSystem cs) {
    // Prints the help text for the panel's menu entries and waits for Enter.
    StringBuffer hs = new StringBuffer();

    hs.append("\n\n\n");

    hs.append("\t(!) 데이터 입력 방법\n");
    hs.append("\t\t- .\n");
    hs.append("\t(1) 라이센스 파일\n");
    hs.append("\t\t- '새 파일', '파일 열기' 을 선택합니다.\n");
    hs.append("\t\t- 특정 위치에 존재하는 라이센스파일을 생성(편집)합니다.\n");
    hs.append("\t(2) 공통부 입력\n");
    hs.append("\t\t- 라이센스 정책 파일의 공통부를 편집합니다.\n");
    hs.append("\t\t- 대상이 되는 업체 또는 기관의 도메인명과 서비스명을 입력합니다.\n");
    hs.append("\t\t- 또한 공통부의 모든 정보는 각 제품의 라이센스 정보에 래핑됩니다.\n");
    hs.append("\t\t예를 들면 A제품의 정보에 확인주기(check.period)정보가 없을 경우\n");
    hs.append("\t\t라이센스 검증 모듈은 공통부의 확인주기 정보를 A제품의 정보로 인식합니다.\n");
    hs.append("\t(3) 제품 라이센스 정보 추가\n");
    hs.append("\t\t- 허가된 제품에 대한 라이센스 정보를 추가합니다.\n");
    hs.append("\t(4) 제품 라이센스 정보 삭제\n");
    hs.append("\t\t- 선택된 라이센스 제품 정보를 삭제합니다.\n");
    hs.append("\t(5) 제품 라이센스 정보 편집\n");
    hs.append("\t\t- 선택된 라이센스 제품 정보를 편집합니다.\n");
    hs.append("\t(6) 미리 보기\n");
    hs.append("\t\t- 입력된 정보를 라이센스 정책 파일로 만들기 위해 미리보기를 실행합니다.\n");
    hs.append("\t(7) 라이센스 파일 생성\n");
    hs.append("\t\t- 라이센스 파일을 생성합니다.\n");

    INIConUtil.println(hs.toString());
    INIConUtil.printEnter(null);
  }

  /**
   * Set on first use by the branches that open a ProductPanel and shared by all instances.
   */
  static Class productPanelClass;

  /**
   * Turns a missing class into NoClassDefFoundError, which callers do not catch.
   */
  static Class classOf(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

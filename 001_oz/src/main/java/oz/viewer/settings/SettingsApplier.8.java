package oz.viewer.settings;

import app.core.IntRef;
import app.core.OZ;
import app.core.ObjectList;
import oz.client.FontLoader;
import oz.viewer.params.ParamSource;
import oz.viewer.settings2.BasicItem;
import oz.viewer.settings2.BooleanSetting;
import oz.viewer.settings2.LockableItem;
import oz.viewer.settings2.MailSettings;
import oz.viewer.settings2.MarginSettings;
import oz.viewer.settings2.ShapeItem;
import oz.viewer.settings2.TextStyle;
import oz.viewer.settings2.TripleStringList;
import oz.viewer.settings2.ValueSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.util.NumberUtil;

/**
 * Copies viewer options from the parameter source onto settings objects, one load method per
 * option group. A key that is absent leaves the matching property as it was, so values set earlier
 * on the target survive.
 */
public class SettingsApplier {
    protected ViewerContext target;
    protected ParamSource config;

    // --- 메모 ---
    public void loadMemoSettings(TextStyle textStyle) {
        // One status holder serves every lookup in this method. Each check must sit right after
        // its own getValue call, because the next lookup overwrites the flag. A nonzero value
        // means the key was supplied.
        IntRef status = new IntRef(0);

        // 폰트명
        String fontName = config.getValue("memo.fontname", "", "", status);
        // A key supplied with an empty value still counts as present and passes the empty string
        // on.
        if (status.value != 0) {
            textStyle.setText(fontName);
        }

        // 폰트 크기 
        String fontSize = config.getValue("memo.fontsize", "", "", status);
        if (status.value != 0) {
            textStyle.setFontSize(fontSize);
        }

        // 폰트 스타일
        String fontStyle = config.getValue("memo.fontstyle", "", "", status);
        if (status.value != 0) {
            textStyle.setFontStyle(fontStyle);
        }

        // 폰트 스타일 확장
        String fontStyleEx = config.getValue("memo.fontstyleex", "", "", status);
        if (status.value != 0) {
            textStyle.setTextDecoration(fontStyleEx);
        }

        // 글자색
        String fontColor = config.getValue("memo.fontcolor", "", "", status);
        if (status.value != 0) {
            textStyle.setLineSpacing(fontColor);
        }

        // 테두리 색
        String borderColor = config.getValue("memo.bordercolor", "", "", status);
        if (status.value != 0) {
            textStyle.setCharacterSpacing(borderColor);
        }

        // 채우기 색상
        String fillColor = config.getValue("memo.fillcolor", "", "", status);
        if (status.value != 0) {
            textStyle.setOutlineWidth(fillColor);
        }

        // 좌측 선
        String leftLine = config.getValue("memo.leftline", "", "", status);
        if (status.value != 0) {
            textStyle.setFontLatin(leftLine);
        }

        // 우측 선
        String rightLine = config.getValue("memo.rightline", "", "", status);
        if (status.value != 0) {
            textStyle.setFontEastAsian(rightLine);
        }

        // 상단 선
        String topLine = config.getValue("memo.topline", "", "", status);
        if (status.value != 0) {
            textStyle.setFontSymbol(topLine);
        }

        // 하단 선
        String bottomLine = config.getValue("memo.bottomline", "", "", status);
        if (status.value != 0) {
            textStyle.setFontFallback(bottomLine);
        }

        // 좌측 선 점선
        String leftLineDash = config.getValue("memo.leftlinedash", "", "", status);
        if (status.value != 0) {
            textStyle.setFillBrush(leftLineDash);
        }

        // 우측 선 점선
        String rightLineDash = config.getValue("memo.rightlinedash", "", "", status);
        if (status.value != 0) {
            textStyle.setOutlineBrush(rightLineDash);
        }

        // 상단 선 점선
        String topLineDash = config.getValue("memo.toplinedash", "", "", status);
        if (status.value != 0) {
            textStyle.setShadowBrush(topLineDash);
        }

        // 하단 선 점선
        String bottomLineDash = config.getValue("memo.bottomlinedash", "", "", status);
        if (status.value != 0) {
            textStyle.setHighlightBrush(bottomLineDash);
        }

        // 좌측 선 옵셋
        String leftLineDashOffset = config.getValue("memo.leftlinedashoffset", "", "", status);
        if (status.value != 0) {
            textStyle.setRotation(leftLineDashOffset);
        }

        // 우측 선 옵셋
        String rightLineDashOffset = config.getValue("memo.rightlinedashoffset", "", "", status);
        if (status.value != 0) {
            textStyle.setPositionX(rightLineDashOffset);
        }

        // 상단 선 옵셋
        String topLineDashOffset = config.getValue("memo.toplinedashoffset", "", "", status);
        if (status.value != 0) {
            textStyle.setPositionY(topLineDashOffset);
        }

        // 하단 선 옵셋
        String bottomLineDashOffset = config.getValue("memo.bottomlinedashoffset", "", "", status);
        if (status.value != 0) {
            textStyle.setPositionZ(bottomLineDashOffset);
        }

        // 좌측 테두리 색상
        String leftBorderColor = config.getValue("memo.leftbordercolor", "", "", status);
        if (status.value != 0) {
            textStyle.setIndentLeft(leftBorderColor);
        }

        // 상단 테두리 색상
        String topBorderColor = config.getValue("memo.topbordercolor", "", "", status);
        if (status.value != 0) {
            textStyle.setIndentTop(topBorderColor);
        }

        // 우측 테두리 색상
        String rightBorderColor = config.getValue("memo.rightbordercolor", "", "", status);
        if (status.value != 0) {
            textStyle.setIndentRight(rightBorderColor);
        }

        // 하단 테두리 색상
        String bottomBorderColor = config.getValue("memo.bottombordercolor", "", "", status);
        if (status.value != 0) {
            textStyle.setIndentBottom(bottomBorderColor);
        }

        // 캡션
        String caption = config.getValue("memo.caption", "", "", status);
        if (status.value != 0) {
            textStyle.setAlternateText(caption);
        }

        // 줄바꿈
        String wordWrap = config.getValue("memo.wordwrap", "", "", status);
        if (status.value != 0) {
            // The value is passed through parseBoolean with a fallback of false, so text that does
            // not parse turns word wrap off rather than leaving it as it was.
            textStyle.setWordWrap(NumberUtil.parseBoolean(wordWrap, false));
        }

        // 줄바꿈 방식
        String wordWrapType = config.getValue("memo.wordwraptype", "", "", status);
        if (status.value != 0) {
            textStyle.setWordBreak(wordWrapType);
        }

        // 클리핑 설정
        String clip = config.getValue("memo.clip", "", "", status);
        if (status.value != 0) {
            textStyle.setClip(NumberUtil.parseBoolean(clip, false));
        }

        // 글자 간격
        String spacing = config.getValue("memo.spacing", "", "", status);
        if (status.value != 0) {
            textStyle.setWidthScale(spacing);
        }

        // 줄 간격
        String wrapSpace = config.getValue("memo.wrapspace", "", "", status);
        if (status.value != 0) {
            textStyle.setHeightScale(wrapSpace);
        }

        // 효과 타입
        String effect = config.getValue("memo.effect", "", "", status);
        if (status.value != 0) {
            textStyle.setEffectType(effect);
        }

        // 늘이기
        String stretch = config.getValue("memo.stretch", "", "", status);
        if (status.value != 0) {
            textStyle.setWritingDirection(stretch);
        }

        // 수평 정렬
        String hAlign = config.getValue("memo.halign", "", "", status);
        if (status.value != 0) {
            textStyle.setHorizontalAlign(hAlign);
        }

        // 수직 정렬
        String vAlign = config.getValue("memo.valign", "", "", status);
        if (status.value != 0) {
            textStyle.setVerticalAlign(vAlign);
        }

        // 들여쓰기
        String textIndent = config.getValue("memo.textindent", "", "", status);
        if (status.value != 0) {
            textStyle.setSpacingRatio(textIndent);
        }

        // 이동 가능 여부
        String movable = config.getValue("memo.movable", "", "", status);
        if (status.value != 0) {
            textStyle.setMovable(NumberUtil.parseBoolean(movable, false));
        }

        // 편집 가능 여부
        String editable = config.getValue("memo.editable", "", "", status);
        if (status.value != 0) {
            textStyle.setEditable(NumberUtil.parseBoolean(editable, false));
        }

        // 변경 가능 여부
        String changeable = config.getValue("memo.changeable", "", "", status);
        if (status.value != 0) {
            textStyle.setChangeable(NumberUtil.parseBoolean(changeable, false));
        }

        // 그레디언트 사용
        String useGradient = config.getValue("memo.usegradient", "", "", status);
        if (status.value != 0) {
            textStyle.setUseGradient(NumberUtil.parseBoolean(useGradient, false));
        }

        // 그레디언트 색상
        String gradientColor = config.getValue("memo.gradientcolor", "", "", status);
        if (status.value != 0) {
            textStyle.setBackgroundColor(gradientColor);
        }

        // 그레디언트 타입
        String gradientType = config.getValue("memo.gradienttype", "", "", status);
        if (status.value != 0) {
            textStyle.setTextLayout(gradientType);
        }

        // 투명 설정
        String transparent = config.getValue("memo.transparent", "", "", status);
        if (status.value != 0) {
            textStyle.setTransparent(NumberUtil.parseBoolean(transparent, false));
        }

        // 배경 투명도
        String backgroundAlpha = config.getValue("memo.backgroundalpha", "", "", status);
        if (status.value != 0) {
            textStyle.setAlpha(backgroundAlpha);
        }

        // 안쪽 여백 (좌)
        String leftInternalMargin = config.getValue("memo.leftInternalmargin", "", "", status);
        // The lookup keys for the four internal margins keep the capital "I" in "Internal", so
        // they must be written exactly this way to match.
        if (status.value != 0) {
            textStyle.setStrokeWidth(leftInternalMargin);
        }

        // 안쪽 여백 (상)
        String topInternalMargin = config.getValue("memo.topInternalmargin", "", "", status);
        if (status.value != 0) {
            textStyle.setDashOffset(topInternalMargin);
        }

        // 안쪽 여백 (우)
        String rightInternalMargin = config.getValue("memo.rightInternalmargin", "", "", status);
        if (status.value != 0) {
            textStyle.setBlurRadius(rightInternalMargin);
        }

        // 안쪽 여백 (하)
        String bottomInternalMargin = config.getValue("memo.bottomInternalmargin", "", "", status);
        if (status.value != 0) {
            textStyle.setShadowDistance(bottomInternalMargin);
        }

        // 글꼴 늘이기
        String fontStretch = config.getValue("memo.fontstretch", "", "", status);
        if (status.value != 0) {
            textStyle.setFontStretch(fontStretch);
        }

        // 모서리 둥근 정도 (좌상단)
        String topLeftBorderRadius = config.getValue("memo.topleft_border_radius", "", "", status);
        if (status.value != 0) {
            textStyle.setTopLeftBorderRadius(topLeftBorderRadius);
        }

        // 모서리 둥근 정도 (우상단)
        String topRightBorderRadius = config.getValue("memo.topright_border_radius", "", "", status);
        if (status.value != 0) {
            textStyle.setTopRightBorderRadius(topRightBorderRadius);
        }

        // 모서리 둥근 정도 (우하단)
        String bottomRightBorderRadius = config.getValue("memo.bottomright_border_radius", "", "", status);
        if (status.value != 0) {
            textStyle.setBottomRightBorderRadius(bottomRightBorderRadius);
        }

        // 모서리 둥근 정도 (좌하단)
        String bottomLeftBorderRadius = config.getValue("memo.bottomleft_border_radius", "", "", status);
        if (status.value != 0) {
            textStyle.setBottomLeftBorderRadius(bottomLeftBorderRadius);
        }

        // 텍스트 회전도
        String textRotation = config.getValue("memo.text_rotation", "", "", status);
        if (status.value != 0) {
            textStyle.setShadowAngle(textRotation);
        }

        // 화면표시 방식 (멀티스크린)
        String multiscreenVisibleType = config.getValue("memo.multiscreen_visible_type", "", "", status);
        if (status.value != 0) {
            textStyle.setDisplayMode(multiscreenVisibleType);
        }

        // 인쇄 가능 여부 (반전하여 전달)
        String printable = config.getValue("memo.printable", "", "", status);
        if (status.value != 0) {
            // The flag is inverted because the target stores "non-printable". A printable value
            // that does not parse falls back to false and ends up as non-printable true.
            textStyle.setNonPrintable(!NumberUtil.parseBoolean(printable, false));
        }

        // 내보내기 옵션
        String exportOption = config.getValue("memo.exportoption", "", "", status);
        if (status.value != 0) {
            textStyle.setExportOption(exportOption);
        }

        // 그리기 타입
        String drawingType = config.getValue("memo.drawingtype", "", "", status);
        if (status.value != 0) {
            textStyle.setContentType(drawingType);
        }
    }

    // --- HML ---
    public void loadHmlSettings(ShapeItem shapeItem) {
        // This uses the same present-only pattern as the memo settings. Some flags here fall back
        // to true when the text does not parse, and others to false.
        IntRef status = new IntRef(0);

        // 라벨 크기 유지
        String keepLabelSize = config.getValue("hml.keeplabelsize", "", "", status);
        if (status.value != 0) {
            shapeItem.setFilled(NumberUtil.parseBoolean(keepLabelSize, false));
        }

        // 저장 시 표 형식 사용
        String saveAsTable = config.getValue("hml.saveastable", "", "", status);
        if (status.value != 0) {
            // An unparseable value here falls back to true, unlike the filled and dashed flags
            // above.
            shapeItem.setVisible7(NumberUtil.parseBoolean(saveAsTable, true));
        }

        // 경로
        String path = config.getValue("hml.path", "", "", status);
        if (status.value != 0) {
            shapeItem.setPath(path);
        }

        // 파일 이름
        String fileName = config.getValue("hml.filename", "", "", status);
        if (status.value != 0) {
            shapeItem.setFileName(fileName);
        }

        // 세로쓰기를 문단으로 변환
        String vertToParagraph = config.getValue("hml.verttoparagraph", "", "", status);
        if (status.value != 0) {
            shapeItem.setDashed(NumberUtil.parseBoolean(vertToParagraph, false));
        }

        // 배경으로 저장
        String saveToBackground = config.getValue("hml.savetobackground", "", "", status);
        if (status.value != 0) {
            shapeItem.setFlipped(NumberUtil.parseBoolean(saveToBackground, false));
        }

        // 머리말/꼬리말로 저장
        String saveToHeaderFooter = config.getValue("hml.savetoheaderfooter", "", "", status);
        if (status.value != 0) {
            shapeItem.setRotated(NumberUtil.parseBoolean(saveToHeaderFooter, false));
        }

        // 링크 URL 저장
        String saveLinkUrl = config.getValue("hml.savelinkurl", "", "", status);
        if (status.value != 0) {
            shapeItem.setSaveLinkUrl(NumberUtil.parseBoolean(saveLinkUrl, true));
        }

        // 목차 링크 저장
        String saveLinkToc = config.getValue("hml.savelinktoc", "", "", status);
        if (status.value != 0) {
            shapeItem.setSaveLinkToc(NumberUtil.parseBoolean(saveLinkToc, true));
        }

        // 변환 이미지 DPI
        String convertedImageDpi = config.getValue("hml.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            // The text goes straight to parseInt. How a non-numeric DPI string is handled depends
            // on NumberUtil.
            shapeItem.setConvertedImageDpi(NumberUtil.parseInt(convertedImageDpi));
        }

        // 글자처럼 취급
        String treatAsChar = config.getValue("hml.treataschar", "", "", status);
        if (status.value != 0) {
            shapeItem.setLocked(NumberUtil.parseBoolean(treatAsChar, false));
        }

        // 페이지별 표 분할
        String splitTableByPage = config.getValue("hml.split_table_by_page", "", "", status);
        if (status.value != 0) {
            shapeItem.setMovable(NumberUtil.parseBoolean(splitTableByPage, true));
        }

        // 덤프 이미지 사용
        String useDumpImage = config.getValue("hml.usedumpimage", "", "", status);
        if (status.value != 0) {
            shapeItem.setHidden(NumberUtil.parseBoolean(useDumpImage, false));
        }

        // 용지 크기
        String paperSize = config.getValue("hml.papersize", "", "", status);
        if (status.value != 0) {
            shapeItem.setText(paperSize);
        }

        // 용지 방향
        String orientation = config.getValue("hml.orientation", "", "", status);
        if (status.value != 0) {
            shapeItem.setDescription(orientation);
        }

        // XML로 저장
        String saveAsXml = config.getValue("hml.saveasxml", "", "", status);
        if (status.value != 0) {
            shapeItem.setPrintable(NumberUtil.parseBoolean(saveAsXml, true));
        }

        // 메모 저장
        String saveMemo = config.getValue("hml.savememo", "", "", status);
        if (status.value != 0) {
            shapeItem.setSaveMemo(saveMemo);
        }
    }

    // --- HAN97 ---
    public void loadHan97Settings(BasicItem basicItem) {
        // Only supplied keys are applied. The save-as-table and link flags fall back to true on
        // unparseable text.
        IntRef status = new IntRef(0);

        // 표 형식 저장
        String saveAsTable = config.getValue("han97.saveastable", "", "", status);
        if (status.value != 0) {
            basicItem.setSaveAsTable(NumberUtil.parseBoolean(saveAsTable, true));
        }

        // 경로
        String path = config.getValue("han97.path", "", "", status);
        if (status.value != 0) {
            basicItem.setPath(path);
        }

        // 파일 이름
        String fileName = config.getValue("han97.filename", "", "", status);
        if (status.value != 0) {
            basicItem.setFileName(fileName);
        }

        // 링크 URL 저장
        String saveLinkUrl = config.getValue("han97.savelinkurl", "", "", status);
        if (status.value != 0) {
            basicItem.setSaveLinkUrl(NumberUtil.parseBoolean(saveLinkUrl, true));
        }

        // 목차 링크 저장
        String saveLinkToc = config.getValue("han97.savelinktoc", "", "", status);
        if (status.value != 0) {
            basicItem.setSaveLinkToc(NumberUtil.parseBoolean(saveLinkToc, true));
        }

        // 변환 이미지 DPI
        String convertedImageDpi = config.getValue("han97.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            basicItem.setConvertedImageDpi(NumberUtil.parseInt(convertedImageDpi));
        }

        // 메모 저장 여부
        String saveMemo = config.getValue("han97.savememo", "", "", status);
        if (status.value != 0) {
            basicItem.setSaveMemo(saveMemo);
        }
    }

    // --- HWPX ---
    public void loadHwpxSettings(LockableItem lockableItem) {
        // Only supplied keys are applied. Split-table and keep-page-breaks fall back to true on
        // unparseable text, while treat-as-char falls back to false.
        IntRef status = new IntRef(0);

        // 경로
        String path = config.getValue("hwpx.path", "", "", status);
        if (status.value != 0) {
            lockableItem.setPath(path);
        }

        // 파일 이름
        String fileName = config.getValue("hwpx.filename", "", "", status);
        if (status.value != 0) {
            lockableItem.setFileName(fileName);
        }

        // 메모 저장 여부
        String saveMemo = config.getValue("hwpx.savememo", "", "", status);
        if (status.value != 0) {
            lockableItem.setSaveMemo(saveMemo);
        }

        // 변환 이미지 DPI
        String convertedImageDpi = config.getValue("hwpx.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            lockableItem.setConvertedImageDpi(NumberUtil.parseInt(convertedImageDpi));
        }

        // 용지 크기
        String paperSize = config.getValue("hwpx.papersize", "", "", status);
        if (status.value != 0) {
            lockableItem.setPaperSize(paperSize);
        }

        // 용지 방향
        String orientation = config.getValue("hwpx.orientation", "", "", status);
        if (status.value != 0) {
            lockableItem.setOrientation(orientation);
        }

        // 글자처럼 다루기
        String treatAsChar = config.getValue("hwpx.treataschar", "", "", status);
        if (status.value != 0) {
            lockableItem.setTreatAsChar(NumberUtil.parseBoolean(treatAsChar, false));
        }

        // 페이지별 표 나누기
        String splitTableByPage = config.getValue("hwpx.split_table_by_page", "", "", status);
        if (status.value != 0) {
            lockableItem.setSplitTableByPage(NumberUtil.parseBoolean(splitTableByPage, true));
        }

        // 쪽 나눔 유지
        String keepPageBreaks = config.getValue("hwpx.keep_pagebreaks", "", "", status);
        if (status.value != 0) {
            lockableItem.setKeepPageBreaks(NumberUtil.parseBoolean(keepPageBreaks, true));
        }
    }

    // --- ODT ---
    public void loadOdtSettings(BooleanSetting booleanSetting) {
        // Only supplied keys are applied. The HWP-format flag falls back to false on unparseable
        // text.
        IntRef status = new IntRef(0);

        // 경로
        String path = config.getValue("odt.path", "", "", status);
        if (status.value != 0) {
            booleanSetting.setPath(path);
        }

        // 파일이름
        String fileName = config.getValue("odt.filename", "", "", status);
        if (status.value != 0) {
            booleanSetting.setFileName(fileName);
        }

        // 변환 이미지 DPI
        String convertedImageDpi = config.getValue("odt.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            booleanSetting.setConvertedImageDpi(NumberUtil.parseInt(convertedImageDpi));
        }

        // 메모 저장 여부
        String saveMemo = config.getValue("odt.savememo", "", "", status);
        if (status.value != 0) {
            booleanSetting.setSaveMemo(saveMemo);
        }

        // HWP 형식으로 저장
        String saveAsHwpFormat = config.getValue("odt.saveashwpformat", "", "", status);
        if (status.value != 0) {
            booleanSetting.setEnabled3(NumberUtil.parseBoolean(saveAsHwpFormat, false));
        }
    }

    // --- MAIL ---
    public void loadMailSettings(MailSettings mailSettings) {
        // Every mail key is optional and applied separately. A partial configuration updates only
        // the fields it names.
        IntRef status = new IntRef(0);

        // 메일 서버
        String server = config.getValue("mail.server", "", "", status);
        if (status.value != 0) {
            mailSettings.setServer(server);
        }
        String port = config.getValue("mail.port", "", "", status);
        if (status.value != 0) {
            // The port text is passed to parseInt without a range check.
            mailSettings.setPort(NumberUtil.parseInt(port));
        }
        String from = config.getValue("mail.from", "", "", status);
        if (status.value != 0) {
            mailSettings.setUsername(from);
        }

        // 수신
        String to = config.getValue("mail.to", "", "", status);
        if (status.value != 0) {
            mailSettings.setPassword(to);
        }

        // 참조
        String cc = config.getValue("mail.cc", "", "", status);
        if (status.value != 0) {
            mailSettings.setReplyTo(cc);
        }

        // 숨은 참조
        String bcc = config.getValue("mail.bcc", "", "", status);
        if (status.value != 0) {
            mailSettings.setSignature(bcc);
        }

        // 제목
        String subject = config.getValue("mail.subject", "", "", status);
        if (status.value != 0) {
            mailSettings.setSender(subject);
        }

        // 본문
        String body = config.getValue("mail.body", "", "", status);
        if (status.value != 0) {
            mailSettings.setRecipient(body);
        }

        String auth = config.getValue("mail.auth", "", "", status);
        if (status.value != 0) {
            // An auth value that does not parse falls back to false, which turns authentication
            // off.
            mailSettings.setAuthEnabled(NumberUtil.parseBoolean(auth, false));
        }

        // ID
        String id = config.getValue("mail.id", "", "", status);
        if (status.value != 0) {
            mailSettings.setCc(id);
        }

        // Password
        String password = config.getValue("mail.password", "", "", status);
        if (status.value != 0) {
            mailSettings.setBcc(password);
        }

        // 모드
        String mode = config.getValue("mail.mode", "", "", status);
        if (status.value != 0) {
            mailSettings.setPriority(mode);
        }

        // 본문 형식
        String bodyType = config.getValue("mail.bodytype", "", "", status);
        if (status.value != 0) {
            mailSettings.setContentType(bodyType);
        }

        // 본문 편집기 표시
        String showBodyEditor = config.getValue("mail.showbodyeditor", "", "", status);
        if (status.value != 0) {
            // An unparseable value falls back to true.
            mailSettings.setAutoReconnect(NumberUtil.parseBoolean(showBodyEditor, true));
        }

        // 대상
        String target = config.getValue("mail.target", "", "", status);
        if (status.value != 0) {
            mailSettings.setMailer(target);
        }

        // 첨부 이름
        String attachName = config.getValue("mail.attachname", "", "", status);
        if (status.value != 0) {
            mailSettings.setEncryption(attachName);
        }

        // 암호화 연결 타입
        String encryptedConnectionType = config.getValue("mail.encrypted_connection_type", "", "", status);
        if (status.value != 0) {
            mailSettings.setSecurityMode(encryptedConnectionType);
        }
    }

    // --- FONTS ---
    public void loadFontSettings(TripleStringList tripleStringList) {
        // Reads the alternative-font export option, then the per-key font table. Every entry adds
        // one item to each of the three lists, keeping them in step by index.
        IntRef status = new IntRef(0);

        // 대체 글꼴 내보내기 JSON
        String exportAlternativeFonts = config.getValue("font.export_alternativefonts_json", "", "", status);
        // This runs before the font-name check, so it is applied even when no font table is
        // configured.
        if (status.value != 0) {
            tripleStringList.setTag(exportAlternativeFonts);
        }

        // font.fontnames
        String fontNames = config.getValue("font.fontnames", "", "", status);
        // Without font.fontnames there are no entries to read, so the method stops here.
        if (status.value == 0) {
            // font.fontnames 가 없으면 더 할 일이 없으므로 반환
            return;
        }
        // The listed keys are lowercased before the per-key lookups. For example, "Gothic,Mincho"
        // looks up "font.gothic.name" and "font.mincho.name".
        String lowerFontNames = fontNames.toLowerCase();

        // fontNames 를 쉼표(,)로 분할
        ObjectList fontKeys = new ObjectList(String.class, oz.util.StringSplitter.split(",", lowerFontNames));

        // 존재하는 key에 대해 루프
        for (int i = 0; i < fontKeys.size(); i++) {
            // A key that appears twice in the list is processed twice and adds two sets of
            // entries.
            String fontKey = (String) fontKeys.get(i);

            // font.{키}.name
            String fontName = config.getValue("font." + fontKey + ".name", "", "", status);
            // Only keys with a name add entries. A key without one adds nothing to any of the
            // three lists, so they stay aligned.
            if (status.value != 0) {
                tripleStringList.addFirst(fontName);
                // font.{키}.alternativefont
                String alternativeFont = config.getValue("font." + fontKey + ".alternativefont", "", "", status);
                // A missing alternative font is stored as an empty string rather than skipped, so
                // the second list keeps the same index as the first.
                if (status.value == 0) {
                    tripleStringList.addSecond("");
                } else {
                    tripleStringList.addSecond(alternativeFont);
                }

                // font.{키}.replacefont
                String replaceFont = config.getValue("font." + fontKey + ".replacefont", "", "", status);
                // A missing replace font likewise stores an empty string, which keeps the third
                // list aligned.
                if (status.value == 0) {
                    tripleStringList.addThird("");
                } else {
                    tripleStringList.addThird(replaceFont);
                }

                // font.{키}.url
                String url = config.getValue("font." + fontKey + ".url", "", "", status);
                // Loading happens only when a URL is given. The allowedurl lookup is used whatever
                // status it returns, so a missing key passes along its returned default.
                if (status.value != 0) {
                    // This lookup also overwrites status, but nothing after it in this iteration
                    // reads the flag.
                    String allowedUrl = config.getValue(
                            "font." + fontKey + ".allowedurl", "", "", status);
                    // 동적 로딩
                    FontLoader.loadFont(
                            OZ.isNullOrEmptyText(replaceFont) ? fontName : replaceFont,
                            url,
                            allowedUrl
                    );
                }
            }
        }
    }

    // --- MHT ---
    public void loadMhtSettings(ValueSettings valueSettings) {
        // Only supplied keys are applied. The save-link-URL flag falls back to true on unparseable
        // text, and large-bundle falls back to false.
        IntRef status = new IntRef(0);

        // 글꼴 저장
        String saveFont = config.getValue("mht.savefont", "", "", status);
        if (status.value != 0) {
            // The extra true argument is passed with every supplied value. Its meaning lies in the
            // value settings class.
            valueSettings.setSaveFont(saveFont, true);
        }

        // 폰트 크기
        String saveFontSize = config.getValue("mht.savefontsize", "", "", status);
        if (status.value != 0) {
            valueSettings.setSaveFontSize(saveFontSize);
        }

        // 경로
        String path = config.getValue("mht.path", "", "", status);
        if (status.value != 0) {
            valueSettings.setPath(path);
        }

        // 파일이름
        String fileName = config.getValue("mht.filename", "", "", status);
        if (status.value != 0) {
            valueSettings.setFileName(fileName);
        }

        // 변환 이미지 DPI
        String convertedImageDpi = config.getValue("mht.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            valueSettings.setConvertedImageDpi(NumberUtil.parseInt(convertedImageDpi));
        }

        // 링크 URL 저장
        String saveLinkUrl = config.getValue("mht.savelinkurl", "", "", status);
        if (status.value != 0) {
            valueSettings.setSaveLinkUrl(NumberUtil.parseBoolean(saveLinkUrl, true));
        }

        // 큰 번들
        String largeBundle = config.getValue("mht.largebundle", "", "", status);
        if (status.value != 0) {
            valueSettings.setLargeBundle(NumberUtil.parseBoolean(largeBundle, false));
        }

        // 암호
        String password = config.getValue("mht.password", "", "", status);
        if (status.value != 0) {
            valueSettings.setPassword(password);
        }

        // 템플릿 경로
        String templatePath = config.getValue("mht.templatepath", "", "", status);
        if (status.value != 0) {
            valueSettings.setTemplatePath(templatePath);
        }

        // 메모 저장 여부
        String saveMemo = config.getValue("mht.savememo", "", "", status);
        if (status.value != 0) {
            valueSettings.setSaveMemo(saveMemo);
        }
    }

    // --- BANKBOOK ---
    public void loadBankbookSettings(MarginSettings marginSettings) {
        // Both thicknesses go through the lenient double parser, so loosely formatted numbers are
        // still accepted. Each thickness is applied only when its key is supplied.
        IntRef status = new IntRef(0);

        // 선 굵기1
        String lineThick1 = config.getValue("bankbook.linethick1", "", "", status);
        if (status.value != 0) {
            marginSettings.setMarginTop(OZ.parseDoubleLenient(lineThick1));
        }

        // 선 굵기2
        String lineThick2 = config.getValue("bankbook.linethick2", "", "", status);
        if (status.value != 0) {
            marginSettings.setMarginBottom(OZ.parseDoubleLenient(lineThick2));
        }
    }
}

package oz.viewer.settings;

import app.core.IntRef;
import game.client.util.ClientUtil;
import oz.viewer.settings2.DocumentSettings;
import oz.viewer.settings2.LayoutSettings;
import oz.viewer.settings2.LogSettings;
import oz.viewer.options.PngSettings;
import oz.viewer.settings2.ViewerContext;
import oz.viewer.settings2.ViewerSettings2;
import oz.viewer.settings2.ZoomSettings;
import oz.viewer.params.ParamSource;
import oz.viewer.util.NumberUtil;

/**
 * Applies parameter values to various setting objects.
 */
public class SettingsApplier {

    /** The target viewer context to apply settings to. */
    protected ViewerContext target;

    /** The parameter source. */
    protected ParamSource config;

    /**
     * Applies PNG export options.
     *
     * @param options the PNG settings object
     */
    public void applyPngOptions(final PngSettings options) {

        // set to non-zero by the parameter source when the key is present
        final IntRef status = new IntRef(0);

        // The same status holder is reused for every key in this method. Each check below relies
        // on getValue writing status on every call, not only when a key is found. Otherwise a hit
        // on an earlier key would make later, absent keys look present.
        String value1 = config.getValue("png.path", "", "", status);
        // 出力先ディレクトリ
        if (status.value != 0) {
            // A value is applied only when its key is present, so an absent key leaves the option
            // as it was. A key present with an empty value still calls the setter with that empty
            // text.
            options.setPath(value1);
        }

        value1 = config.getValue("png.filename", "", "", status);
        // 出力ファイル名
        if (status.value != 0) {
            options.setFileName(value1);
        }

        // The zoom text is handed over unparsed. Any checking of its format is left to the PNG
        // settings object.
        value1 = config.getValue("png.zoom", "", "", status);
        // 出力倍率
        if (status.value != 0) {
            options.setZoom(value1);
        }

        value1 = config.getValue("png.savecomment", "", "", status);
        // コメントテキスト
        if (status.value != 0) {
            options.setSaveComment(value1);
        }

        value1 = config.getValue("png.savememo", "", "", status);
        if (status.value != 0) {
            options.setSaveMemo(value1);
        }
    }

    /**
     * Applies GIF export options.
     *
     * @param options the GIF settings object
     */
    public void applyGifOptions(final ZoomSettings options) {

        // A separate status holder per method keeps a key found by one export type from affecting
        // the checks of another.
        final IntRef status = new IntRef(0);

        String value1 = config.getValue("gif.path", "", "", status);
        // 出力先ディレクトリ
        if (status.value != 0) {
            options.setPath(value1);
        }

        value1 = config.getValue("gif.filename", "", "", status);
        // 出力ファイル名
        if (status.value != 0) {
            options.setFileName(value1);
        }

        value1 = config.getValue("gif.zoom", "", "", status);
        // 出力倍率
        if (status.value != 0) {
            // The zoom is passed as text here too. Turning it into a percentage is the settings
            // object's job.
            options.setZoomPercentText(value1);
        }

        value1 = config.getValue("gif.savecomment", "", "", status);
        // コメントテキスト
        if (status.value != 0) {
            options.setSaveComment(value1);
        }

        value1 = config.getValue("gif.savememo", "", "", status);
        if (status.value != 0) {
            options.setSaveMemo(value1);
        }
    }

    /**
     * Applies SVG export options.
     *
     * @param options the SVG settings object
     */
    public void applySvgOptions(final LayoutSettings options) {

        // The SVG options mix plain text values with values parsed by NumberUtil. Only the parsed
        // ones can be changed by an unreadable value.
        final IntRef status = new IntRef(0);

        String value1 = config.getValue("svg.path", "", "", status);
        // 出力先ディレクトリ
        if (status.value != 0) {
            options.setPath(value1);
        }

        value1 = config.getValue("svg.filename", "", "", status);
        // 出力ファイル名
        if (status.value != 0) {
            options.setFileName(value1);
        }

        value1 = config.getValue("svg.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            // The text goes through NumberUtil.parseValidNumber before reaching the DPI setter. So
            // the setter gets whatever that method returns for malformed or empty text, not the
            // raw string.
            options.setConvertedImageDpi(NumberUtil.parseValidNumber(value1));
        }

        value1 = config.getValue("svg.savecomment", "", "", status);
        // コメントテキスト
        if (status.value != 0) {
            options.setSaveComment(value1);
        }

        value1 = config.getValue("svg.savemultipage", "", "", status);
        if (status.value != 0) {
            // The boolean keys each name their own fallback: false here, true for the link keys
            // below. For example, svg.savemultipage set to an unreadable value yields false, while
            // an unreadable svg.framebylink yields true. Keep each fallback when editing, since
            // they differ per key.
            options.setSaveMultiPage(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("svg.horizontalpagegap", "", "", status);
        // page間の水平gap
        if (status.value != 0) {
            options.setMargin(value1);
        }

        value1 = config.getValue("svg.verticalpagegap", "", "", status);
        // page間の垂直gap
        if (status.value != 0) {
            options.setLineHeight(value1);
        }

        value1 = config.getValue("svg.savelinkurl", "", "", status);
        // リンクURLを保存するか
        if (status.value != 0) {
            // The fallback here is true. An unreadable value keeps this option switched on rather
            // than off.
            options.setEnabled(NumberUtil.parseBooleanOrDefault(value1, true));
        } // リンクURLを保存するか

        value1 = config.getValue("svg.savealternativetext", "", "", status);
        // テキストの代替文字列を利用する
        if (status.value != 0) {
            options.setSaveAlternativeText(NumberUtil.parseBooleanOrDefault(value1, false));
        } // テキストの代替文字列を利用する

        value1 = config.getValue("svg.framebylink", "", "", status);
        // リンク領域に枠線を出力するか
        if (status.value != 0) {
            // The fallback here is true as well, matching the link URL option above.
            options.setFrameByLink(NumberUtil.parseBooleanOrDefault(value1, true));
        } // リンク領域に枠線を出力するか

        value1 = config.getValue("svg.savememo", "", "", status);
        if (status.value != 0) {
            options.setSaveMemo(value1);
        }

        value1 = config.getValue("svg.useinvertmode", "", "", status);
        // 反転モードを利用する
        if (status.value != 0) {
            options.setUseInvertMode(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("svg.usesimpletextrendering", "", "", status);
        // テキストのシンプルレンダリング
        if (status.value != 0) {
            options.setShowTitle(NumberUtil.parseBooleanOrDefault(value1, false));
        }
    }

    /**
     * Applies information/logging options.
     *
     * @param options the log settings object
     */
    public void applyInformationOptions(final LogSettings options) {

        // The information keys control logging. The settings for later export calls are not
        // touched here.
        final IntRef status = new IntRef(0);

        // The second argument gives getValue another name to look the key up under. Here "debug"
        // is given alongside "information.debug", so either spelling in the source can set the log
        // level. Most keys pass an empty second argument and have only one name.
        String value1 = config.getValue("information.debug", "debug", "", status);
        // 出力するログの情報
        if (status.value != 0) {
            // The level is passed by name. How unknown names are treated is decided by the log
            // settings object.
            options.setLevelByName(value1);
        }

        // The key can also be found as "turnoffdynamic". Its fallback is false, so an unreadable
        // value leaves the option off.
        value1 = config.getValue("information.turnoffdynamic", "turnoffdynamic", "", status);
        if (status.value != 0) {
            options.setTraceEnabled(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("information.bmt", "", "", status);
        // BMTを実行するか
        if (status.value != 0) {
            options.setPrintEnabled(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("information.writelogfile", "", "", status);
        // ログファイルを書き込む？
        if (status.value != 0) {
            options.setLogToFile(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("information.logfilekeepdays", "", "", status);
        // ログファイル保持期間(日)
        if (status.value != 0) {
            // The text is parsed as a number before being stored. The result depends on how
            // parseValidNumber treats empty or invalid text.
            options.setMaxLines(NumberUtil.parseValidNumber(value1));
        }

        value1 = config.getValue("information.lockconsole", "", "", status);
        if (status.value != 0) {
            options.setIgnoreErrors(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("information.matchparamvalue", "", "", status);
        if (status.value != 0) {
            options.setDebugMode(NumberUtil.parseBooleanOrDefault(value1, false));
        }
    }

    /**
     * Applies PDF-specific options.
     *
     * @param options the PDF settings object
     */
    public void applyPdfOptions(final ViewerSettings2 options) {

        // The PDF method reads many keys one after another, in a fixed order. Each read is
        // independent, and a missing key only skips its own setter.
        final IntRef status = new IntRef(0);

        // The key can also be found as "pdfsaverange". The range text is stored unparsed.
        String value1 = config.getValue("pdf.saverange", "pdfsaverange", "", status);
        if (status.value != 0) {
            options.setSaveRange(value1);
        }

        value1 = config.getValue("pdf.onebytefont", "", "", status);
        // 1バイトフォント
        if (status.value != 0) {
            options.setFontName(value1);
        }

        value1 = config.getValue("pdf.twobytefont", "", "", status);
        // 2バイトフォント
        if (status.value != 0) {
            options.setCjkFont(value1);
        }

        value1 = config.getValue("pdf.onebyteenocde", "", "", status);
        // 1バイトエンコード
        if (status.value != 0) {
            options.setHostName(value1);
        }

        value1 = config.getValue("pdf.twobyteencode", "", "", status);
        // 2バイトエンコード
        if (status.value != 0) {
            options.setCmapEncoding(value1);
        }

        value1 = config.getValue("pdf.title", "", "", status);
        // タイトル
        if (status.value != 0) {
            options.setDocumentTitle(value1);
        }

        value1 = config.getValue("pdf.subject", "", "", status);
        if (status.value != 0) {
            options.setTitle(value1);
        }

        value1 = config.getValue("pdf.creator", "", "", status);
        // 作成ツール
        if (status.value != 0) {
            options.setApplicationName(value1);
        }

        value1 = config.getValue("pdf.author", "", "", status);
        // 作成者
        if (status.value != 0) {
            options.setDocumentAuthor(value1);
        }

        value1 = config.getValue("pdf.keyword", "", "", status);
        // キーワード
        if (status.value != 0) {
            options.setKeywords(value1);
        }

        value1 = config.getValue("pdf.userpassword", "", "", status);
        // ユーザーパスワード
        if (status.value != 0) {
            options.setCreator(value1);
        }

        value1 = config.getValue("pdf.masterpassword", "", "", status);
        // マスターパスワード
        if (status.value != 0) {
            options.setProducer(value1);
        }

        value1 = config.getValue("pdf.printable", "", "", status);
        if (status.value != 0) {
            // The fallback is true, so an unreadable value turns this option on.
            options.setToolbarVisible(NumberUtil.parseBooleanOrDefault(value1, true));
        }

        value1 = config.getValue("pdf.path", "", "", status);
        // 出力先ディレクトリ
        if (status.value != 0) {
            options.setPath(value1);
        }

        value1 = config.getValue("pdf.filename", "", "", status);
        // 出力ファイル名
        if (status.value != 0) {
            options.setFileName(value1);
        }

        value1 = config.getValue("pdf.savebypage", "", "", status);
        // PDFをページ単位で出力
        if (status.value != 0) {
            options.setHostNameEscaped(value1);
        }

        value1 = config.getValue("pdf.numberingformat", "", "", status);
        // 出力ファイル名ページ番号書式
        if (status.value != 0) {
            options.setPermissionFlag(value1);
        }

        value1 = config.getValue("pdf.filenamelabel", "", "", status);
        // ファイル名ラベル
        if (status.value != 0) {
            options.setOwnerPassword(value1);
        }

        value1 = config.getValue("pdf.savecharttoimage", "", "", status);
        if (status.value != 0) {
            options.setScrollbarsVisible(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.fontembedding", "", "", status);
        if (status.value != 0) {
            options.setScreenReaderAccess(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.savelinkurl", "", "", status);
        // リンクURLを保存するか
        if (status.value != 0) {
            // The fallback is true, matching the SVG link URL option.
            options.setEnabled(NumberUtil.parseBooleanOrDefault(value1, true));
        }

        value1 = config.getValue("pdf.savelinktoc", "", "", status);
        // リンクTOCを保存するか
        if (status.value != 0) {
            options.setSaveLinkToc(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.contentscopy", "", "", status);
        if (status.value != 0) {
            // The fallback is true, so an unreadable value turns this option on.
            options.setPreviewEnabled(NumberUtil.parseBooleanOrDefault(value1, true));
        }

        value1 = config.getValue("pdf.saveform", "", "", status);
        // フォームを保存するか
        if (status.value != 0) {
            options.setAnnotationsEnabled(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.convertedimagedpi", "", "", status);
        if (status.value != 0) {
            // The DPI goes through the same number parsing as the SVG DPI. Keep the two keys
            // consistent when changing either.
            options.setConvertedImageDpi(NumberUtil.parseValidNumber(value1));
        }

        value1 = config.getValue("pdf.pdfa", "", "", status);
        // PDF/A
        if (status.value != 0) {
            options.setHideWindowControls(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.savetsatoken", "", "", status);
        if (status.value != 0) {
            options.setCenterWindow(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // The token size is parsed as a number. Empty or bad text gives whatever parseValidNumber
        // returns.
        value1 = config.getValue("pdf.tsatokensize", "", "", status);
        if (status.value != 0) {
            options.setTsaTokenSize(NumberUtil.parseValidNumber(value1));
        }

        value1 = config.getValue("pdf.savecomment", "", "", status);
        // コメントテキスト
        if (status.value != 0) {
            options.setSaveComment(value1);
        }

        value1 = config.getValue("pdf.minfontdpi", "", "", status);
        if (status.value != 0) {
            // The minimum font DPI is parsed as a number in the same way as the other DPI values.
            options.setMinFontDpi(NumberUtil.parseValidNumber(value1));
        }

        value1 = config.getValue("pdf.changeable", "", "", status);
        // 編集許可
        if (status.value != 0) {
            // The permission level is passed by name. How names are mapped is decided by the
            // settings object.
            options.setPermissionLevelByName(value1);
        }

        value1 = config.getValue("pdf.draw_with_pen_at_thinframe", "", "", status);
        if (status.value != 0) {
            options.setAutoZoom(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.converted_jpg_quality", "", "", status);
        if (status.value != 0) {
            options.setFontNameEncoded(value1);
        }

        value1 = config.getValue("pdf.pagedisplay", "", "", status);
        // ページ表示
        if (status.value != 0) {
            options.setPageLayoutMode(value1);
        }

        value1 = config.getValue("pdf.navigationpanes", "", "", status);
        // ナビゲーションパネル
        if (status.value != 0) {
            options.setInitialPanel(value1);
        }

        value1 = config.getValue("pdf.save_tree_as_bookmark", "", "", status);
        // ツリー構造をブックマークとして保存する
        if (status.value != 0) {
            options.setContinuousScroll(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.fontembedding_prefix", "", "", status);
        // フォント先頭識別子
        if (status.value != 0) {
            options.setProfileName(value1);
        }

        value1 = config.getValue("pdf.tsamodule", "", "", status);
        // 署名モジュール名
        if (status.value != 0) {
            options.setFontFile(value1);
        }

        value1 = config.getValue("pdf.fontembedding_subset", "", "", status);
        // フォントのサブセット化
        if (status.value != 0) {
            options.setFormFilling(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.tsa_name", "", "", status);
        // TSA_Name
        if (status.value != 0) {
            options.setOpenPassword(value1);
        }

        value1 = config.getValue("pdf.tsa_location", "", "", status);
        // TSA_Location
        if (status.value != 0) {
            options.setTsaLocation(value1);
        }

        value1 = config.getValue("pdf.tsa_reason", "", "", status);
        // TSA_Reason
        if (status.value != 0) {
            options.setLanguage(value1);
        }

        value1 = config.getValue("pdf.tsa_contactinfo", "", "", status);
        // TSA_ContactInfo
        if (status.value != 0) {
            options.setRemoteUrl(value1);
        }

        value1 = config.getValue("pdf.add_blankpage_at_saveonefile", "", "", status);
        if (status.value != 0) {
            options.setFullScreenMode(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.fontembedding_shapes", "", "", status);
        if (status.value != 0) {
            options.setHideMenu(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.document_security_encryption_level", "", "", status);
        // ドキュメント セキュリティ 暗号レベル
        if (status.value != 0) {
            options.setEncryptionMethod(value1);
        }

        value1 = config.getValue("pdf.savememo", "", "", status);
        if (status.value != 0) {
            options.setSaveMemo(value1);
        }

        value1 = config.getValue("pdf.custom_metadata_json", "", "", status);
        // カスタム独自メタデータ
        if (status.value != 0) {
            options.setOutputPath(value1);
        }

        value1 = config.getValue("pdf.destination_pageview", "", "", status);
        if (status.value != 0) {
            options.setFitMode(value1);
        }

        value1 = config.getValue("pdf.opentopage", "", "", status);
        if (status.value != 0) {
            options.setViewerPreferences(value1);
        }

        value1 = config.getValue("pdf.regenerate_image", "", "", status);
        if (status.value != 0) {
            options.setIgnoreMissingFonts(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.donot_export_at_invalid_font", "", "", status);
        if (status.value != 0) {
            options.setThumbnailsVisible(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.print_on_both_sides_of_paper", "", "", status);
        if (status.value != 0) {
            options.setDuplexMode(value1);
        }

        value1 = config.getValue("pdf.lockcontrols", "", "", status);
        // ロックコントロールを有効にする
        if (status.value != 0) {
            options.setPageModeName(value1);
        }

        value1 = config.getValue("pdf.use_bolditalic_font_embed", "", "", status);
        // 太字・斜体対応フォントの埋め込みを許可する
        if (status.value != 0) {
            options.setHyperlinksEnabled(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("pdf.print_copies", "", "", status);
        // 印刷出力部数
        if (status.value != 0) {
            // The number of copies is parsed as a number. No range check happens here, so zero or
            // negative values pass straight through.
            options.setPrintCopies(NumberUtil.parseValidNumber(value1));
        }

        value1 = config.getValue("pdf.print_collate", "", "", status);
        // 部単位で印刷する
        if (status.value != 0) {
            // The fallback is true, so an unreadable value turns this option on.
            options.setScaleToPrint(NumberUtil.parseBooleanOrDefault(value1, true));
        }
    }

    /**
     * Applies global (shared) document settings.
     *
     * @param options the document settings object
     */
    public void applyGlobalOptions(final DocumentSettings options) {

        // The global keys mix per-document settings with process-wide ones. The time zone and the
        // date locale are set through ClientUtil, not on the options object.
        final IntRef status = new IntRef(0);

        // The key can also be found as "language". The value is stored as given.
        String value1 = config.getValue("global.language", "language", "", status);
        // 言語
        if (status.value != 0) {
            options.setAccessId(value1);
        }

        value1 = config.getValue("global.concatpage", "", "", status);
        if (status.value != 0) {
            options.setAppliedFlag(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.eachpagenumberatconcatpage", "", "", status);
        // ファイル単位でページ番号を初期化する
        if (status.value != 0) {
            options.setEachPageNumberAtConcatPage(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.stopchildwhenerror", "", "", status);
        // エラー発生時に親子レポートの処理を中止する
        if (status.value != 0) {
            options.setStopChildWhenError(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.showerroronce", "", "", status);
        if (status.value != 0) {
            options.setShowErrorOnce(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // This key has no "global." prefix. It must be looked up by exactly this name, and its
        // value is parsed as a number.
        value1 = config.getValue("force_to_use_given_bsa", "", "", status);
        if (status.value != 0) {
            options.setResolution(NumberUtil.parseValidNumber(value1));
        }

        value1 = config.getValue("global.timezone", "", "", status);
        // タイムゾーン
        if (status.value != 0) {
            // The time zone is set through a static ClientUtil call rather than on this options
            // object. It therefore stays in effect beyond this document.
            ClientUtil.setTimeZone(value1);
        }

        value1 = config.getValue("global.datetime_locale", "", "", status);
        // 日付ロケール
        if (status.value != 0) {
            // The date locale is also set through a static call, so it outlasts this method just
            // like the time zone.
            ClientUtil.setDateTimeLocale(value1);
        }

        value1 = config.getValue("global.pagesetup_unit", "", "", status);
        // ページ設定の単位
        if (status.value != 0) {
            options.setUnitType(value1);
        }

        value1 = config.getValue("global.inheritparameter", "", "", status);
        if (status.value != 0) {
            options.setInheritParameter(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.concatthumbnail", "", "", status);
        if (status.value != 0) {
            options.setConcatThumbnail(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.continuouspagenumber_at_concatthumbnail", "", "", status);
        if (status.value != 0) {
            options.setContinuousPageNumberAtConcatThumbnail(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.about_productname", "", "", status);
        if (status.value != 0) {
            options.setAboutProductName(value1);
        }

        value1 = config.getValue("global.about_producticon", "", "", status);
        // バージョン情報アイコンのファイル名
        if (status.value != 0) {
            options.setAboutProductIcon(value1);
        }

        value1 = config.getValue("global.use_preview_progressbar", "", "", status);
        // プレビュー表示時に進捗バーを表示する
        if (status.value != 0) {
            options.setUsePreviewProgressBar(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.resourcefile", "", "", status);
        if (status.value != 0) {
            options.setResourceFile(value1);
        }

        value1 = config.getValue("global.useeachprintopt_at_concatpage", "", "", status);
        // 親階層の印刷オプションを無視して各ページの印刷オプションを使用する
        if (status.value != 0) {
            options.setUseEachPrintOptAtConcatPage(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.reusedatamoduletype", "", "", status);
        if (status.value != 0) {
            options.setCompression(value1);
        }

        value1 = config.getValue("global.address_updatetype", "", "", status);
        if (status.value != 0) {
            options.setTracking(value1);
        }

        value1 = config.getValue("global.eformdatafile", "", "", status);
        if (status.value != 0) {
            options.setEformDataFile(value1);
        }

        value1 = config.getValue("global.processorid", "", "", status);
        if (status.value != 0) {
            options.setProcessorId(value1);
        }

        value1 = config.getValue("global.concatpreview", "", "", status);
        if (status.value != 0) {
            options.setConcatPreview(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        value1 = config.getValue("global.serverloglevel", "", "", status);
        // サーバのログレベル
        if (status.value != 0) {
            options.setDebugMode(value1);
        }

        value1 = config.getValue("global.donot_run_binding_script", "", "", status);
        if (status.value != 0) {
            options.setDonotRunBindingScript(NumberUtil.parseBooleanOrDefault(value1, false));
        }

        // This is the only lookup that passes an extra true argument to getValue, so it uses a
        // different overload from every other key here. The key is read last, after
        // global.language has already been applied.
        value1 = config.getValue("global.accessid", "", "", status, true);
        if (status.value != 0) {
            options.setAccessIdDefault(value1);
        }
    }
}

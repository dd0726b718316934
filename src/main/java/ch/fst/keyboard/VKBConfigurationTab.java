/*
 * Builds and drives the virtual keyboard module's configuration tab: choosing, describing and
 * saving the keyboard map, setting key colors and font, and editing single keys. The color, font,
 * grid, action and normal-char widgets write to the VirtualKeyBoard as soon as they change, while
 * storeModuleConfigFromTab writes only the description. Key editing runs in a separate popup
 * shell. refreshKeyEditAttributes shows or hides its parts from three things: the modify-keys
 * checkbox, whether the map is writable, and the key held in currentKey. setEditedKey switches
 * that key and saves the previous key's fields first. constructModuleTab must run before the other
 * methods, since it creates every widget they use.
 */
package ch.fst.keyboard;

import ch.fst.hector.Hector;
import ch.fst.hector.Utils;
import ch.fst.hector.config.exceptions.ConfigLoadingException;
import ch.fst.hector.config.exceptions.ConfigStoringException;
import ch.fst.hector.localization.Localizer;
import ch.fst.hector.module.GraphicalModule;
import ch.fst.hector.ui.ColorField;
import ch.fst.hector.ui.FontField;
import ch.fst.hector.ui.HidableComposite;
import ch.fst.hector.ui.UIFactory;
import ch.fst.hector.ui.configuration.ConfigChooser;
import ch.fst.hector.ui.configuration.ConfigStorer;
import ch.fst.hector.ui.configuration.ConfigurationCenter;
import ch.fst.hector.ui.configuration.GraphicalModuleConfigurationTab;
import ch.fst.hector.ui.window.WindowsManager;
import ch.fst.hector.ui.workspace.WorkSpace;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class VKBConfigurationTab extends GraphicalModuleConfigurationTab {
    static Logger logger=Logger.getLogger(VKBConfigurationTab.class); 
        
    /**
     * Key shown in the popup, or null when none is selected; it is only reassigned inside
     * setEditedKey.
     */
    private Key currentKey;
    
    /* ===== Edition popup widgets =====*/
    private HidableComposite generalKeyAttributesComposite;
    /**
     * These composites are hidden and shown only by refreshKeyEditAttributes; gridComposite sits
     * in the tab's key-edit group rather than in the popup, yet follows the same visibility rule.
     */
    private HidableComposite charKeyAttributesComposite;
    private HidableComposite actionKeyAttributeComposite;
    private HidableComposite creationComposite;
    private HidableComposite removalComposite;
    private HidableComposite gridComposite;

    private Text descriptionField;
    private Button charTypeButton;
    private Button actionTypeButton;
    private Text normalCharField;
    private Text shiftCharField;
    private Text altCharField;
    private Text altGrCharField;
    private Combo actionTypeCombo;
    private Button modifyKeysButton;
    private Label warningStatus;
    private ColorField normalColorField;
    private ColorField pressedColorField;
    private FontField keysFontField;
    /**
     * Shown in keyboardLock only while the current keyboard map is not writable.
     */
    private Image lockImage;
    private Label keyboardLock; 
    private Button gridButton;
    /**
     * Holds the grid ratio that refreshGridSize writes to the map; loadModuleConfigInTab sets it
     * to 100 when the map's grid is disabled.
     */
    private Spinner gridSizeSpinner;
    /**
     * Top-level shell built once in buildKeysEditorPopup and only hidden, never disposed, by this
     * class.
     */
    private Shell keysEditorPopup;
    
    public VKBConfigurationTab(GraphicalModule configuredModule, ConfigurationCenter configurationCenter, Localizer localizer,WorkSpace workSpace) {
        super(configuredModule, configurationCenter, localizer,workSpace);
    }
    
    /**
     * Builds the three groups top to bottom; the key-edit group also creates the popup shell, so
     * after this call every widget field is non-null.
     */
    protected void constructModuleTab(Composite moduleConfigurationComposite) {
        moduleConfigurationComposite.setLayout(UIFactory.newGridLayout(1));
        buildKeyBoardChoosingGroup(moduleConfigurationComposite);
        buildKeysFormatGroup(moduleConfigurationComposite);
        buildKeysEditGroup(moduleConfigurationComposite);
    }
        
    /**
     * Copies colors, font, description, lock state and grid settings into the widgets.
     * refreshGridState then writes the grid back to the map: with grid enabled at ratio 150, the
     * checkbox is set, the spinner shows 150 and 150 is written again; with grid disabled the
     * spinner shows 100, is greyed out, and the ratio becomes 1.
     */
    public void loadModuleConfigInTab() throws ConfigLoadingException {
        VirtualKeyBoard vkb = getVirtualKeyBoard();
        normalColorField.setColor(vkb.getUpStateColor());
        pressedColorField.setColor(vkb.getDownStateColor());
        keysFontField.setFont(vkb.getFont());
        loadCurrentKeyBoardInfos();
        KeyBoardMap kbm = vkb.getKeyBoardMap();
        if(kbm!=null){
            gridButton.setSelection(kbm.gridEnabled());
            gridSizeSpinner.setSelection(kbm.gridEnabled()?kbm.getGridSizeRatio():100);
            refreshGridState();
        }
    }
    
    /**
     * Colors, font, grid and key edits already reached the keyboard through their listeners, so
     * only the description is left to write here.
     */
    public void storeModuleConfigFromTab() throws ConfigStoringException {
        // The description is stored under the current UI language only. The placeholder shown for
        // an empty description is stored as an empty one.
        String description=descriptionField.getText();
        getVirtualKeyBoard().getKeyBoardMap().setDescription(getLocalizer().getLanguage(),description.equals(UIFactory.statusText(getLocalizer(),"noDescription"))?"":description);
    }

    /**
     * Leaves key-edit mode, which deselects the edited key and hides the popup, but only while the
     * keyboard's composite still exists and is not disposed.
     */
    public void resetTabUI() {
        Composite vkbComposite=getVirtualKeyBoard().getComposite();
        if (vkbComposite!=null && !vkbComposite.isDisposed())  
            setModifyKeys(false);
    }

    /**
     * Reports stored only when both the base tab state and the keyboard map report stored.
     */
    public boolean isStored() {
        if (super.isStored() && getVirtualKeyBoard().getKeyBoardMap().isStored())
           return true;
        return false;    
    }


    /************************************************
     *                  Layout Methods
     *************************************************/
    private void buildKeyBoardChoosingGroup(Composite parentComposite) {
        Group keyboardChoosingGroup=UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(),"keyboardChoosing"));
        keyboardChoosingGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
        // Three columns: label, description field and lock icon fill the first row, and the two
        // push buttons wrap to the next.
        keyboardChoosingGroup.setLayout(UIFactory.newGridLayout(3));
        UIFactory.newLabel(keyboardChoosingGroup, UIFactory.labelName(getLocalizer(),"description"));
        descriptionField=new Text(keyboardChoosingGroup,SWT.BORDER);
        lockImage=getModuleImage("lock.png");
        keyboardLock=UIFactory.newImageLabel(keyboardChoosingGroup, null);
        UIFactory.newPushButton(keyboardChoosingGroup, UIFactory.buttonName(getLocalizer(),"otherKeyboard"), new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                loadOtherKeyboard();
            }
        });
        UIFactory.newPushButton(keyboardChoosingGroup, UIFactory.buttonName(getLocalizer(),"saveKeyboardAs"), new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                saveKeyboardAs();
            }
        });
    }

    void loadOtherKeyboard(){
        // The chooser starts on the current map's config name; a null result means the dialog was
        // cancelled and nothing changes.
        ConfigChooser configChooser = new ConfigChooser(tabComposite.getShell(), getLocalizer(), "keyboards",getVirtualKeyBoard().getKeyBoardMap().getConfigName());
        String newKeyBoardPath = configChooser.open();
        if (newKeyBoardPath != null) {
            getVirtualKeyBoard().getConfiguration().setKeyBoardMapPath(newKeyBoardPath);
            getVirtualKeyBoard().setKeysConfigModified();
            // The map-modified flag is set only after reinitKeyboard has reloaded the module from
            // the new path.
            reinitKeyboard();
            getVirtualKeyBoard().setKeyboardMapModified();
        }    
    }
    
    void saveKeyboardAs(){
        // Same dialog flow as loadOtherKeyboard, but writing; null again means cancelled.
        ConfigStorer configStorer = new ConfigStorer(tabComposite.getShell(), getLocalizer(), "keyboards",getVirtualKeyBoard().getKeyBoardMap().getConfigName());
        String newKeyBoardPath = configStorer.open();
        if (newKeyBoardPath != null) {
            // The path is switched only once the map is written there. A failed save is shown, and
            // the keyboard is reloaded from the path it had.
            try{
                getVirtualKeyBoard().getKeyBoardMap().saveAs(newKeyBoardPath);
                getVirtualKeyBoard().getConfiguration().setKeyBoardMapPath(newKeyBoardPath);
            }catch(Exception exception){
                WindowsManager.displayErrorBox(getLocalizer(),exception);
            }    
            // Runs on success and on failure, so the tab always reflects the map at the path the
            // configuration now holds.
            reinitKeyboard();
        }    
    }
    
    /**
     * Leaving edit mode first stores and releases the edited key before the module is reloaded.
     * Dynamic positioning is switched off for the reload only. Edit mode is then re-entered, which
     * on a non-writable map shows the locked warning and keeps the popup hidden.
     */
    private void reinitKeyboard(){
        resetTabUI();
        getVirtualKeyBoard().disableDynamicPositioning();
        getVirtualKeyBoard().loadGraphicalModuleConfiguration();
        getVirtualKeyBoard().enableDynamicPositioning();
        loadCurrentKeyBoardInfos();
        refreshTab();
        setModifyKeys(true);    
    }
    
    private void loadCurrentKeyBoardInfos(){
        KeyBoardMap currentKeyBoardMap=getVirtualKeyBoard().getKeyBoardMap();
        // A null image clears the lock icon for writable maps.
        keyboardLock.setImage(currentKeyBoardMap.isWritable()?null:lockImage);
        String description=currentKeyBoardMap.getDescription(getLocalizer().getLanguage());
        // An empty description shows the localized placeholder, which storeModuleConfigFromTab
        // maps back to an empty string.
        descriptionField.setText(description.length()>0?description:UIFactory.statusText(getLocalizer(),"noDescription"));            
    }
    
    private void buildKeysFormatGroup(Composite parentComposite) {      
        Group keysFormatGroup=UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(),"keysFormat"));
        keysFormatGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
        // Four columns: the two label/color pairs share the first row, and the font label plus its
        // field spanning three columns form the second.
        keysFormatGroup.setLayout(UIFactory.newGridLayout(4));
        buildColorsFields(keysFormatGroup);        
        buildFontChooser(keysFormatGroup);
    }
    
    void doSetUpStateColor(){
        // Called on every modification of the normal color field, so the keyboard updates live.
        getVirtualKeyBoard().setUpStateColor(normalColorField.getColor());
    }

    void doSetDownStateColor(){
        getVirtualKeyBoard().setDownStateColor(pressedColorField.getColor());
    }
    
    private void buildColorsFields(Group keysFormatGroup) {
        UIFactory.newLabel(keysFormatGroup, UIFactory.labelName(getLocalizer(),"normalKeys"));
        normalColorField=new ColorField(keysFormatGroup);
        normalColorField.setSize(50,25);
        normalColorField.addModifyListener(new ModifyListener() {
            public void modifyText( ModifyEvent e ) {
                doSetUpStateColor();
            }
        });
        UIFactory.newLabel(keysFormatGroup, UIFactory.labelName(getLocalizer(),"pressedKeys"));
        pressedColorField=new ColorField(keysFormatGroup);
        pressedColorField.setSize(50,25);
        pressedColorField.addModifyListener(new ModifyListener() {
            public void modifyText( ModifyEvent e ) {
                doSetDownStateColor();
            }
        });
    }
        
    void doSetFont(){
        // Unlike the colors, a font change also refreshes the tab, since the keys' drawing
        // changes.
        getVirtualKeyBoard().setFont(keysFontField.getFont());
        refreshTab();
    }
    
    private void buildFontChooser(Group keysFormatGroup) {
        UIFactory.newLabel(keysFormatGroup, UIFactory.labelName(getLocalizer(),"keysFont"));
        keysFontField=new FontField(keysFormatGroup);
        // Spans the three columns left after the font label.
        keysFontField.setLayoutData(new GridData(0,0,false,false,3,1));
        keysFontField.addModifyListener(new ModifyListener() {
            public void modifyText( ModifyEvent e ) {
                doSetFont();
            }
        });
    }

    private void buildKeysEditGroup(Composite parentComposite) {
        Group keysEditGroup = UIFactory.newGroup(parentComposite, UIFactory.groupName(getLocalizer(),"keysEdit"));
        keysEditGroup.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));
        keysEditGroup.setLayout(UIFactory.newGridLayout(1));
        buildModifyKeysButton(keysEditGroup);
        buildWarningStatus(keysEditGroup);
        buildKeysEditorPopup();
        buildGridComposite(keysEditGroup);        
    }

    private void buildModifyKeysButton(Composite parentComposite) {
        modifyKeysButton = UIFactory.newCheckBoxButton(parentComposite,
            UIFactory.buttonName(getLocalizer(),"modifyKeys"),
            new SelectionAdapter(){
                public void widgetSelected(SelectionEvent selectionEvent){
                    // The listener reads the checkbox's new state and passes it to setModifyKeys,
                    // which sets the checkbox again to the same value.
                    setModifyKeys(getModifyKeys());
                }
            }
        );
        modifyKeysButton.setSelection(false);
    }

    private void buildWarningStatus(Composite parentComposite) {
        warningStatus = UIFactory.newStatusLabel(parentComposite);
        // Stays hidden until setModifyKeys shows it with either the scanning or the locked-map
        // message.
        warningStatus.setVisible(false);
        // One column, with a width hint of 250 so longer messages have room.
        warningStatus.setLayoutData(UIFactory.newSpannedSizedGridData(1,1,250,-1));
    }

    private void buildKeysEditorPopup(){
        // A title bar and close button only; the shell is not shown here, because
        // refreshKeyEditAttributes decides its visibility.
        keysEditorPopup=new Shell(Hector.hectorDisplay,SWT.TITLE | SWT.CLOSE);
        keysEditorPopup.setLayout(UIFactory.newGridLayout(1));
        keysEditorPopup.addShellListener(new ShellAdapter(){
           public void shellClosed(ShellEvent se){
               // Cancelling the close keeps the shell alive for reuse; leaving edit mode then
               // hides it instead.
               se.doit=false;
               setModifyKeys(false);
            }
        });
        buildGeneralAttributesComposite(keysEditorPopup);
        buildCharAttributesComposite(keysEditorPopup);
        buildActionAttributesComposite(keysEditorPopup);
        buildButtonsComposites(keysEditorPopup);
    }
        
    private void buildGeneralAttributesComposite(Composite parentComposite) {
        generalKeyAttributesComposite=new HidableComposite(parentComposite);
        generalKeyAttributesComposite.setLayoutData(UIFactory.newCenteredGridData(1));
        generalKeyAttributesComposite.setLayout(UIFactory.newGridLayout(2));
        // One adapter serves both radio buttons, so either choice goes through changeType.
        SelectionAdapter selectionAdapter= new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                changeType();
            } 
        };
        Label keyTypeLabel=UIFactory.newLabel(generalKeyAttributesComposite, UIFactory.labelName(getLocalizer(),"type"));
        keyTypeLabel.setLayoutData(UIFactory.newCenteredGridData(2));
        charTypeButton=UIFactory.newRadioButton(generalKeyAttributesComposite,UIFactory.buttonName(getLocalizer(),"char"), selectionAdapter);
        actionTypeButton=UIFactory.newRadioButton(generalKeyAttributesComposite,UIFactory.buttonName(getLocalizer(),"action"), selectionAdapter);
    }
    
    
    void  doUpdateNormalChar(KeyEvent ke){
        // Backspace is skipped so clearing the field does not overwrite the stored char.
        // keyReleased fires after the Text has taken or refused the key, so the char is read from
        // the field.
        if (ke.keyCode!=SWT.BS){
            // Only the normal char is written live; the shift, alt and alt-gr chars reach the key
            // when storeKeyType runs.
            currentKey.setKeyChar(VirtualKeyBoard.NORMAL,normalCharField.getText());
            redrawKeyBoard();
        }
    }
    
    private void buildCharAttributesComposite(Composite parentComposite) {
        int minSize=15;
        int textType=SWT.CENTER | SWT.BORDER;
        charKeyAttributesComposite=new HidableComposite(parentComposite);
        charKeyAttributesComposite.setLayoutData(UIFactory.newCenteredGridData(1));
        charKeyAttributesComposite.setLayout(UIFactory.newGridLayout(1));
        Group keyValuesGroup=UIFactory.newGroup(charKeyAttributesComposite,UIFactory.groupName(getLocalizer(),"keyValues"));
        keyValuesGroup.setLayoutData(UIFactory.newCenteredGridData(1));
        // Four columns hold the four char fields; each field is limited to one character.
        keyValuesGroup.setLayout(UIFactory.newGridLayout(4));
        normalCharField=UIFactory.newText(keyValuesGroup, UIFactory.labelName(getLocalizer(),"normal"),minSize,textType);
        normalCharField.setTextLimit(1);
        normalCharField.addKeyListener(new KeyAdapter() { 
           public void keyReleased(KeyEvent ke) {
                doUpdateNormalChar(ke); 
           }
        }); 
        shiftCharField=UIFactory.newText(keyValuesGroup, UIFactory.labelName(getLocalizer(),"shift"),minSize,textType);
        shiftCharField.setTextLimit(1);
        altCharField=UIFactory.newText(keyValuesGroup, UIFactory.labelName(getLocalizer(),"alt"),minSize,textType);
        altCharField.setTextLimit(1);
        altGrCharField=UIFactory.newText(keyValuesGroup, UIFactory.labelName(getLocalizer(),"alt-gr"),minSize,textType);
        altGrCharField.setTextLimit(1);
    }

    private void buildActionAttributesComposite(Composite parentComposite) {
        actionKeyAttributeComposite=new HidableComposite(parentComposite);
        actionKeyAttributeComposite.setLayoutData(UIFactory.newCenteredGridData(1));
        actionKeyAttributeComposite.setLayout(UIFactory.newGridLayout(1));
        Label actionTypeLabel=UIFactory.newLabel(actionKeyAttributeComposite, UIFactory.labelName(getLocalizer(),"action"));
        actionTypeLabel.setLayoutData(UIFactory.newCenteredGridData(1));
        // The combo is filled from VirtualKeyBoard.actions, and storeKeyAction maps its selection
        // index back into that same array.
        actionTypeCombo = UIFactory.newCombo(actionKeyAttributeComposite,null,VirtualKeyBoard.actions);
        actionTypeCombo.addSelectionListener (new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A selection is stored on the key and drawn at once, without waiting for
                // deselection.
                storeKeyAction();
                redrawKeyBoard();
            }
        });
    }
    
    void redrawKeyBoard(){
        getVirtualKeyBoard().redrawModule();
    }
    
    void doRemoveKey() {
        // The reference is kept because setEditedKey(null) clears currentKey; deselecting first
        // stores the key's fields and releases its down state before the keyboard removes it.
        Key keyToRemove=currentKey;
        setEditedKey(null);
        getVirtualKeyBoard().removeKey(keyToRemove);
    }
    
    private void buildButtonsComposites(Composite parentComposite) {
        // The creation part is shown while no key is selected, and the removal part, with deselect
        // and remove, while one is.
        creationComposite=new HidableComposite(parentComposite);
        creationComposite.setLayoutData(UIFactory.newCenteredGridData(1));
        creationComposite.setLayout(UIFactory.newGridLayout(1));
        Button createButton=UIFactory.newPushButton(creationComposite, UIFactory.buttonName(getLocalizer(),"create"), new SelectionAdapter() {
            public void widgetSelected(SelectionEvent selectionEvent) {
                addKey();
            }
        });
        createButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.HORIZONTAL_ALIGN_CENTER));

        removalComposite=new HidableComposite(parentComposite);
        removalComposite.setLayoutData(UIFactory.newCenteredGridData(1));
        removalComposite.setLayout(UIFactory.newGridLayout(1));
        Button deselectButton=UIFactory.newPushButton(removalComposite, UIFactory.buttonName(getLocalizer(),"deselect"), new SelectionAdapter() {
            public void widgetSelected(SelectionEvent selectionEvent) {
                setEditedKey(null);
            }
        });
        deselectButton.setLayoutData(UIFactory.newCenteredGridData(1));
        Button removeButton=UIFactory.newPushButton(removalComposite,UIFactory.buttonName(getLocalizer(),"remove"), new SelectionAdapter() {
            public void widgetSelected(SelectionEvent selectionEvent) {
                doRemoveKey();
            }
        });
        removeButton.setLayoutData(UIFactory.newCenteredGridData(1));
    }
    
    private void buildGridComposite(Group keysEditGroup){
        gridComposite=new HidableComposite(keysEditGroup);
        gridComposite.setLayoutData(UIFactory.newCenteredGridData(1));
        gridComposite.setLayout(UIFactory.newGridLayout(2));
        gridButton=UIFactory.newCheckBoxButton(gridComposite,UIFactory.buttonName(getLocalizer(),"gridSize"), new SelectionAdapter(){
            public void widgetSelected(SelectionEvent se){
                refreshGridState();
            }
        });
        // The grid checkbox and this spinner sit side by side in a two-column layout.
        gridSizeSpinner=UIFactory.newSpinner(gridComposite,null,10,10,50,50,400);
        gridSizeSpinner.addSelectionListener(new SelectionAdapter(){
           public void widgetSelected(SelectionEvent se){
               refreshGridSize();
           }
        });
    }
    
    void refreshGridState(){
        boolean state=gridButton.getSelection();
        gridSizeSpinner.setEnabled(state);
        // Unchecking disables the spinner but keeps its value, and writes ratio 1, the value this
        // tab uses for a disabled grid; checking writes the spinner value again.
        if (!state){
            getVirtualKeyBoard().getKeyBoardMap().setGridSizeRatio(1);
            getVirtualKeyBoard().forceRedraw();
        }else{
            refreshGridSize();
        }    
    }
    
    void refreshGridSize(){
        // The spinner value goes straight to the map, so 150 on the spinner becomes ratio 150,
        // followed by a forced redraw.
        getVirtualKeyBoard().getKeyBoardMap().setGridSizeRatio(gridSizeSpinner.getSelection());
        getVirtualKeyBoard().forceRedraw();
    }
    
    
    /*******************************************
     *          Key Manipulation Method
     ********************************************/
    void addKey(){
        // The type comes from the char radio, which setModifyKeys and resetAttributesFields reset
        // to char, so new keys default to char keys.
        boolean isChar=charTypeButton.getSelection();
        getVirtualKeyBoard().addKey(isChar);
    }

    void changeType(){
        // Has no effect while no key is selected.
        if (currentKey!=null){
            try{
                // Stores the key with its new type, then swaps the visible char or action part and
                // redraws.
                storeKeyAttributes();
                refreshKeyEditAttributes();
                redrawKeyBoard();
            } catch (Throwable throwable) {
                // On any failure both radios flip back, so they show the type that was selected
                // before the click, and the error is logged.
                actionTypeButton.setSelection(!actionTypeButton.getSelection());
                charTypeButton.setSelection(!charTypeButton.getSelection());
                Utils.logError(logger,throwable);
            }
        }    
    }
    
    private void storeKeyType(){
        // The char radio decides the type: selected means a char key, otherwise an action key.
        currentKey.setKeyType(charTypeButton.getSelection());
        if (currentKey.isChar()){
            currentKey.setKeyChar(VirtualKeyBoard.NORMAL,normalCharField.getText());
            currentKey.setKeyChar(VirtualKeyBoard.SHIFT,shiftCharField.getText());
            currentKey.setKeyChar(VirtualKeyBoard.ALT,altCharField.getText());
            // loadKeyAttributes reads the same modifiers, so the two must change together.
            currentKey.setKeyChar(VirtualKeyBoard.ALT_GR,altGrCharField.getText());
            // Bindings are unregistered before registering again, so the key's new chars replace
            // its old bindings.
            getVirtualKeyBoard().unRegisterKeyBindings(currentKey);
            getVirtualKeyBoard().registerKeyBindings(currentKey);
        }else{            
            // Action keys take only the combo selection; the char fields are ignored.
            storeKeyAction();
        }        
    }

    void storeKeyAction(){
        // The combo index is used directly on VirtualKeyBoard.actions; resetAttributesFields
        // selects item 0, so a selection normally exists.
        currentKey.setKeyAction(VirtualKeyBoard.actions[actionTypeCombo.getSelectionIndex()]);
    }
    
    
    private void loadKeyAttributes(){
        charTypeButton.setSelection(currentKey.isChar());
        actionTypeButton.setSelection(!currentKey.isChar());
        // Action keys select the matching combo item and return without touching the char fields;
        // if no action matches, the combo keeps item 0 from resetAttributesFields.
        if (!currentKey.isChar()){
            for (int i=0;i<VirtualKeyBoard.actions.length;i++){
                if (VirtualKeyBoard.actions[i].equals(currentKey.getKeyAction())) actionTypeCombo.select(i);
            }    
            return;
        }
        // Char keys fill all four modifier fields; the action combo is left as it was.
        normalCharField.setText(currentKey.getKeyChar(VirtualKeyBoard.NORMAL));
        shiftCharField.setText(currentKey.getKeyChar(VirtualKeyBoard.SHIFT));
        altCharField.setText(currentKey.getKeyChar(VirtualKeyBoard.ALT));
        altGrCharField.setText(currentKey.getKeyChar(VirtualKeyBoard.ALT_GR));        
    }
    
    private void storeKeyAttributes(){
        storeKeyType();        
    }

    private void resetTypeRadios(){
        charTypeButton.setSelection(true);
        actionTypeButton.setSelection(false);
    }
    
    /**
     * Clears every field before another key's values are loaded, so nothing carries over from the
     * previously edited key.
     */
    private void resetAttributesFields(){
        resetTypeRadios();
        normalCharField.setText("");
        shiftCharField.setText("");
        altCharField.setText("");
        altGrCharField.setText("");
        actionTypeCombo.select(0);
    }
    
    private VirtualKeyBoard getVirtualKeyBoard(){
        // The tab assumes its configured module is a VirtualKeyBoard; any other object fails this
        // cast.
        return (VirtualKeyBoard)getConfiguredObject();
    }
    
    /*
     ********************************************
     *  Edition State 
     ********************************************
     */

    void setModifyKeys(boolean modify){
        // Deselecting first stores the edited key's fields while it is still current; the final
        // refresh below runs after the checkbox is updated, so visibility follows the new state.
        if (!modify) setEditedKey(null);
        modifyKeysButton.setSelection(modify);
        getVirtualKeyBoard().setKeysEditing(modify);
        warningStatus.setVisible(modify);
        if (modify){
            // Only a writable map gets the scanning hint, the workspace brought to front and the
            // popup raised; a locked map just shows the warning.
            if (getVirtualKeyBoard().getKeyBoardMap().isWritable()){
                warningStatus.setText(getLocalizer().get("ui/status/alignForScanning"));
                WindowsManager.setFrontMost("workspace");
                keysEditorPopup.moveAbove(null);
                resetTypeRadios();
            }else{
                warningStatus.setText(getLocalizer().get("ui/status/lockedKeyboardMap"));
            }
        }    
        refreshKeyEditAttributes();
    }
    
    boolean getModifyKeys(){
        // The checkbox is the only record of edit mode in this class.
        return modifyKeysButton.getSelection();
    }

    private void refreshKeyEditAttributes(){
        // Editing needs both the checkbox and a writable map. Everything is hidden first, then
        // shown: with no key selected, the general, creation and grid parts; with a char key, the
        // general, char, removal and grid parts; with an action key, the action part instead of
        // the char part.
        boolean keyEditing=getModifyKeys() && getVirtualKeyBoard().getKeyBoardMap().isWritable();
        if (logger.isDebugEnabled())
            logger.debug("Refreshing key edit attribute...");
        generalKeyAttributesComposite.setVisible(false);
        charKeyAttributesComposite.setVisible(false);
        actionKeyAttributeComposite.setVisible(false);
        removalComposite.setVisible(false);
        creationComposite.setVisible(false);
        gridComposite.setVisible(false);

        if (keyEditing){
            generalKeyAttributesComposite.setVisible(true);
            if (currentKey==null){
                creationComposite.setVisible(true);
            }else{   
                if (currentKey.isChar()){
                    charKeyAttributesComposite.setVisible(true);
                }else{    
                    actionKeyAttributeComposite.setVisible(true);
                }
                removalComposite.setVisible(true);
                // Loads the key's values into the fields after resetAttributesFields cleared them
                // in setEditedKey.
                loadKeyAttributes();
            }    
            gridComposite.setVisible(true);
        }
        keysEditorPopup.setVisible(keyEditing);
        // Packing after the visibility changes resizes the popup to its current parts.
        keysEditorPopup.pack();
        refreshTab();
    }
    
    
    public void setEditedKey(Key key){
        // Does nothing for the key already selected or while the map is locked. For example,
        // selecting key B while key A is edited stores the fields into A and releases A, then
        // presses B, makes it current, clears the fields and lets refreshKeyEditAttributes load
        // B's values.
        if (currentKey!=key && getVirtualKeyBoard().getKeyBoardMap().isWritable()){
            if (currentKey!=null){
                storeKeyAttributes();
                currentKey.setDownState(false);
            }    
            if (key!=null) key.setDownState(key!=currentKey);
            currentKey=key==currentKey?null:key;
            resetAttributesFields();
            refreshKeyEditAttributes();
            redrawKeyBoard();
        }    
        // Any non-null key, even on a locked map, brings the tab forward and raises the popup.
        if (key!=null){
            showTab();    
            keysEditorPopup.moveAbove(null);
        }    
    }

}

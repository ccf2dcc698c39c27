package com.lanvino.common.controller.settings.gui;

import java.util.List;

/**
 * Class responsible for storing data and structure of GUI elements used
 * to compose Settings UI.
 *
 */
public class CustomGuiElement implements IGuiElement {

	private String mName;
	private EGuiElementType mType;
	private IGuiElement mParent;
	private List<IGuiElement> mChildren;
	private Object mSetting; // setting class or custom class

	/**
	 * Stores the given references as they are, so the children list is shared with the caller and
	 * later changes to it show through getChildren().
	 */
	public CustomGuiElement(String name, EGuiElementType type,
			IGuiElement parent, List<IGuiElement> children, Object setting) {
		mName = name;
		mType = type;
		mParent = parent;
		mChildren = children;
		mSetting = setting;
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.settings.gui.IGuiElement#getName()
	 */
	@Override
	public String getName() {
		return mName;
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.settings.gui.IGuiElement#isGroup()
	 */
	@Override
	public boolean isGroup() {
		// Group status comes only from the type, so a null type makes this throw.
		return mType.isGroup();
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.settings.gui.IGuiElement#getType()
	 */
	@Override
	public EGuiElementType getType() {
		return mType;
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.settings.gui.IGuiElement#getParent()
	 */
	@Override
	public IGuiElement getParent() {
		return mParent;
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.settings.gui.IGuiElement#getChildren()
	 */
	@Override
	public List<IGuiElement> getChildren() {
		return mChildren;
	}

	/* (non-Javadoc)
	 * @see com.lanvino.common.controller.settings.gui.IGuiElement#getSetting()
	 */
	@Override
	public Object getSetting() {
		return mSetting;
	}
}

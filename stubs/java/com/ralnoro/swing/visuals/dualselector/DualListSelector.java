package com.ralnoro.swing.visuals.dualselector;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Stand-in for the Swing library's DualListSelector: a panel with a source list of available
 * items and a target list of chosen items, and buttons that move items between them. The target
 * is a DefaultListModel that the buttons change, so the caller reads the choice from it. The
 * source list shows the items of the source model that are not in the target model. The target
 * controls (Up, Down) change the order of the chosen items.
 */
@SuppressWarnings({"unchecked"})
public class DualListSelector extends JPanel
{
	private ListModel sourceModel = new DefaultListModel();
	private DefaultListModel targetModel = new DefaultListModel();
	/** What the source list shows: the source model less the items in the target model. */
	private DefaultListModel availableModel = new DefaultListModel();

	private JList sourceList = new JList(availableModel);
	private JList targetList = new JList(targetModel);
	private JPanel targetControls = new JPanel(new GridLayout(0, 1, 0, 5));

	/** Rebuilds the source list whenever the source or target model changes. */
	private ListDataListener modelListener = new ListDataListener() {
		public void intervalAdded(ListDataEvent e) { updateAvailable(); }
		public void intervalRemoved(ListDataEvent e) { updateAvailable(); }
		public void contentsChanged(ListDataEvent e) { updateAvailable(); }
	};

	public DualListSelector()
	{
		super(new GridBagLayout());

		sourceList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		targetList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		sourceList.setName("sourceList");
		targetList.setName("targetList");
		sourceModel.addListDataListener(modelListener);
		targetModel.addListDataListener(modelListener);

		JPanel moveButtons = new JPanel(new GridLayout(0, 1, 0, 5));
		moveButtons.add(makeButton(">", "addButton", "Add the selected items", new ActionListener() {
			public void actionPerformed(ActionEvent e) { transferToTargetModel(sourceList.getSelectedValuesList().toArray()); }
		}));
		moveButtons.add(makeButton(">>", "addAllButton", "Add all items", new ActionListener() {
			public void actionPerformed(ActionEvent e) { transferToTargetModel(availableModel.toArray()); }
		}));
		moveButtons.add(makeButton("<", "removeButton", "Remove the selected items", new ActionListener() {
			public void actionPerformed(ActionEvent e) { removeFromTargetModel(targetList.getSelectedValuesList().toArray()); }
		}));
		moveButtons.add(makeButton("<<", "removeAllButton", "Remove all items", new ActionListener() {
			public void actionPerformed(ActionEvent e) { targetModel.removeAllElements(); }
		}));

		targetControls.add(makeButton("Up", "upButton", "Move the selected item up", new ActionListener() {
			public void actionPerformed(ActionEvent e) { moveSelectedTarget(-1); }
		}));
		targetControls.add(makeButton("Down", "downButton", "Move the selected item down", new ActionListener() {
			public void actionPerformed(ActionEvent e) { moveSelectedTarget(1); }
		}));

		// A double click moves the item to the other list.
		sourceList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && sourceList.getSelectedValue() != null) {
					transferToTargetModel(new Object[] {sourceList.getSelectedValue()});
				}
			}
		});
		targetList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && targetList.getSelectedValue() != null) {
					removeFromTargetModel(new Object[] {targetList.getSelectedValue()});
				}
			}
		});

		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.gridy = 0;
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		c.weighty = 1;
		add(titled("Available", sourceList), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		add(moveButtons, c);
		c.gridx = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1;
		add(titled("Selected", targetList), c);
		c.gridx = 3;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		add(targetControls, c);
	}

	/**
	 * Shows or hides the controls that order the target list.
	 */
	public void setTargetControlsVisible(boolean visible)
	{
		targetControls.setVisible(visible);
	}

	/**
	 * Sets the model of chosen items. The buttons add items to it and remove items from it.
	 */
	public void setTargetModel(DefaultListModel model)
	{
		targetModel.removeListDataListener(modelListener);
		targetModel = model;
		targetModel.addListDataListener(modelListener);
		targetList.setModel(targetModel);
		updateAvailable();
	}

	/**
	 * Sets the model of items to choose from. It is only read.
	 */
	public void setModel(ListModel model)
	{
		sourceModel.removeListDataListener(modelListener);
		sourceModel = model;
		sourceModel.addListDataListener(modelListener);
		updateAvailable();
	}

	/**
	 * Adds items to the end of the target model, in the order given, leaving out those it holds
	 * already.
	 */
	public void transferToTargetModel(Object[] items)
	{
		for (int i = 0; i < items.length; i++) {
			if (!targetModel.contains(items[i])) {
				targetModel.addElement(items[i]);
			}
		}
	}

	private void removeFromTargetModel(Object[] items)
	{
		for (int i = 0; i < items.length; i++) {
			targetModel.removeElement(items[i]);
		}
	}

	/** Moves the selected target item one place up (-1) or down (1). */
	private void moveSelectedTarget(int step)
	{
		int index = targetList.getSelectedIndex();
		int newIndex = index + step;
		if (index < 0 || newIndex < 0 || newIndex >= targetModel.getSize()) {
			return;
		}
		Object item = targetModel.remove(index);
		targetModel.add(newIndex, item);
		targetList.setSelectedIndex(newIndex);
	}

	private void updateAvailable()
	{
		availableModel.removeAllElements();
		for (int i = 0; i < sourceModel.getSize(); i++) {
			Object item = sourceModel.getElementAt(i);
			if (!targetModel.contains(item)) {
				availableModel.addElement(item);
			}
		}
	}

	private JButton makeButton(String text, String name, String tip, ActionListener action)
	{
		JButton button = new JButton(text);
		button.setName(name);
		button.setToolTipText(tip);
		button.addActionListener(action);
		return button;
	}

	private JPanel titled(String title, JList list)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(title), BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		return panel;
	}
}

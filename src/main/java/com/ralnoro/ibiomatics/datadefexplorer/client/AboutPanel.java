package com.ralnoro.ibiomatics.datadefexplorer.client;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * The body of the About box: the application's name and a short description of what the
 * program is, both from the resource bundle.
 */
public class AboutPanel extends JPanel {

    private JLabel nameLabel = new JLabel();
    private JTextArea descriptionText = new JTextArea();

    /**
     * Instantiates a new AboutPanel object.
     */
    public AboutPanel() {
        initGUI();
    }

    private void initGUI() {
        setLayout(new BorderLayout(0, 4));
        setBorder(BorderFactory.createEmptyBorder(8, 10, 0, 10));

        nameLabel.setText(RB.getStringResource("DataDefExplorer.ApplicationName.txt"));
        // Bold and two points larger than the label's default font; getSize2D keeps fractional
        // sizes, so 12.0 becomes 14.0.
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD, nameLabel.getFont().getSize2D() + 2));
        add(nameLabel, BorderLayout.NORTH);

        // A read-only text area that wraps the description at word ends, drawn like a label.
        descriptionText.setText(RB.getStringResource("AboutPanel.strDescription.txt"));
        descriptionText.setEditable(false);
        descriptionText.setFocusable(false);
        descriptionText.setLineWrap(true);
        descriptionText.setWrapStyleWord(true);
        descriptionText.setOpaque(false);
        // A text area otherwise uses its own text-area font; Label.font makes the description read
        // like the other labels.
        descriptionText.setFont(UIManager.getFont("Label.font"));
        add(descriptionText, BorderLayout.CENTER);
    }
}

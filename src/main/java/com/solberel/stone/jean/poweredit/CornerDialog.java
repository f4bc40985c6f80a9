/*
 * Builds and drives a dialog of eight numeric fields, grouped as four pairs (one and two, three
 * and four, five and six, seven and eight), that holds corner values and hands them to the host's
 * pane. createDialog inflates the layout, fills the fields from the eight radius fields, and wires
 * the focus, checkbox and button listeners. A field has its text watcher only while it holds
 * focus. That watcher writes the typed value into its own radius, optionally into its pair
 * partner, and optionally into every other pair, keeping field text and radius fields in step.
 * Apply parses all eight fields and passes them to the pane, while cancel only dismisses.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

class CornerDialog {
    // When false, an edit is mirrored into the paired field of the same corner
    boolean firstSyncDisabled;
    // When false, an edit is mirrored into the fields of all other corners
    boolean secondSyncDisabled;
    /**
     * Owner used to inflate the layout, reach the pane view, show toasts, and show or dismiss
     * dialog 15.
     */
    HostActivity host;
    /**
     * Inflated root, set by createDialog; fillFields looks the fields up in it, so it must be set
     * before fillFields runs.
     */
    RelativeLayout layout;
    /**
     * Layout resource that createDialog inflates.
     */
    int layoutId;
    /**
     * Each watcher field keeps the last watcher added to its text field, so the focus-loss branch
     * can remove that exact instance; watcherOne belongs to the first field.
     */
    TextWatcher watcherOne;
    TextWatcher watcherTwo;
    TextWatcher watcherThree;
    TextWatcher watcherFour;
    TextWatcher watcherFive;
    TextWatcher watcherSix;
    TextWatcher watcherSeven;
    TextWatcher watcherEight;
    /**
     * Remembered values for the eight fields, numbered like the fields. They start at 70, and -1
     * stands for an empty field, which fillFields shows as blank text.
     */
    int radiusOne = 70;
    int radiusTwo = 70;
    int radiusThree = 70;
    int radiusFour = 70;
    int radiusFive = 70;
    int radiusSix = 70;
    int radiusSeven = 70;
    int radiusEight = 70;

    /**
     * Stores only the owner and the layout id; nothing is inflated until createDialog runs.
     */
    CornerDialog(HostActivity hostActivity, int layoutId) {
        this.host = hostActivity;
        this.layoutId = layoutId;
    }

    /**
     * Static entry that forwards the first field's focus change, with its arguments in the same
     * order, to the private attachWatcherOne; the other seven fields reach their attach methods
     * through lambdas in createDialog.
     */
    public static void onFirstFieldFocusChanged(CornerDialog dialog, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, View view, boolean hasFocus) {
        dialog.attachWatcherOne(editText, editText2, editText3, editText4, editText5, editText6, editText7, editText8, view, hasFocus);
    }

    /**
     * Static entry that forwards an apply click, with the eight fields in the same order, to the
     * private applyValues.
     */
    public static void onApplyClicked(CornerDialog dialog, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, View view) {
        dialog.applyValues(editText, editText2, editText3, editText4, editText5, editText6, editText7, editText8, view);
    }

    /**
     * Reads the field text, not the radius fields. When every field has text, it sends the eight
     * values to the pane and closes the dialog; when any field is blank, it shows a toast and
     * shows the dialog again.
     */
    private void applyValues(EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, EditText editText7, EditText editText8, View view) {
        // Each field is checked for non-empty text; the first empty one short-circuits to the
        // toast branch below.
        if (editText.getText().toString() != null && editText.getText().toString().length() > 0 && editText2.getText().toString() != null && editText2.getText().toString().length() > 0 && editText3.getText().toString() != null && editText3.getText().toString().length() > 0 && editText4.getText().toString() != null && editText4.getText().toString().length() > 0 && editText5.getText().toString() != null && editText5.getText().toString().length() > 0 && editText6.getText().toString() != null && editText6.getText().toString().length() > 0 && editText7.getText().toString() != null && editText7.getText().toString().length() > 0 && editText8.getText().toString() != null && editText8.getText().toString().length() > 0) {
            this.host.getPaneView().endHandle(false);
            // Values are passed in field order one, two, three, four, then seven, eight, then
            // five, six, so the fifth and sixth arguments come from fields seven and eight. For
            // example, fields 10,20,30,40,50,60,70,80 give
            // transformImage(10,20,30,40,70,80,50,60).
            this.host.getPaneView().transformImage(Integer.parseInt(editText.getText().toString()), Integer.parseInt(editText2.getText().toString()), Integer.parseInt(editText3.getText().toString()), Integer.parseInt(editText4.getText().toString()), Integer.parseInt(editText7.getText().toString()), Integer.parseInt(editText8.getText().toString()), Integer.parseInt(editText5.getText().toString()), Integer.parseInt(editText6.getText().toString()));
            // Dismisses dialog 15, the same id that cancel dismisses and that the blank-field
            // branch shows again.
            this.host.dismissDialog(15);
            return;
        }
        // Reached when at least one field is empty; showDialog(15) follows the toast so the dialog
        // is on screen again.
        ToastUtil.showToastResource(this.host, false, R.string.toast_corner_fields_empty);
        this.host.showDialog(15);
    }

    /**
     * createDialog passes field six as editText, its partner field five as editText2, then fields
     * one to four, seven and eight. Gaining focus registers a watcher; losing focus removes the
     * one stored in watcherSix.
     */
    private void attachWatcherSix(final EditText editText, final EditText editText2, final EditText editText3, final EditText editText4, final EditText editText5, final EditText editText6, final EditText editText7, final EditText editText8, View view, boolean hasFocus) {
        if (hasFocus) {
            // Each watcher is attached only while its own field is focused, so the setText calls
            // below on other fields do not run those fields' watchers and the mirroring does not
            // cascade.
            editText.addTextChangedListener(this.watcherSix = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    int value;
                    // Blank text is stored as -1 rather than parsed, so the field can be cleared
                    // while typing; other text is parsed as a decimal int.
                    if (editable.toString().length() > 0) {
                        value = Integer.parseInt(editable.toString());
                    } else {
                        value = -1;
                    }
                    radiusSix = value;
                    // With the first sync on, field five copies the text and radiusFive copies
                    // radiusSix, so the pair holds one value.
                    if (!firstSyncDisabled) {
                        editText2.setText(editable.toString());
                        CornerDialog.this.radiusFive = CornerDialog.this.radiusSix;
                    }
                    // With the second sync on, fields one, three and seven take field five's
                    // current text and radiusFive, while fields two, four and eight take this
                    // field's text and radiusSix. If the first sync is off and field five holds
                    // 70, typing 12 here gives 70 in the odd fields and 12 in the even ones.
                    if (!secondSyncDisabled) {
                        // editText2 is read after it may have been set above, so with both syncs
                        // on every field ends up with the typed text.
                        editText3.setText(editText2.getText().toString());
                        radiusOne = radiusFive;
                        editText4.setText(editable.toString());
                        radiusTwo = radiusSix;
                        editText5.setText(editText2.getText().toString());
                        radiusThree = radiusFive;
                        editText6.setText(editable.toString());
                        radiusFour = radiusSix;
                        editText7.setText(editText2.getText().toString());
                        radiusSeven = radiusFive;
                        editText8.setText(editable.toString());
                        radiusEight = radiusSix;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
        } else {
            // Removes the watcher stored in watcherSix on the last focus gain.
            editText.removeTextChangedListener(this.watcherSix);
        }
    }

    /**
     * createDialog passes field seven as editText and its partner eight as editText2, then fields
     * one to six, so editText3 to editText8 here are fields one to six.
     */
    private void attachWatcherSeven(final EditText editText, final EditText editText2, final EditText editText3, final EditText editText4, final EditText editText5, final EditText editText6, final EditText editText7, final EditText editText8, View view, boolean hasFocus) {
        if (hasFocus) {
            editText.addTextChangedListener(this.watcherSeven = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    int value;
                    if (editable.toString().length() > 0) {
                        value = Integer.parseInt(editable.toString());
                    } else {
                        value = -1;
                    }
                    radiusSeven = value;
                    // First sync copies the text to field eight and radiusSeven into radiusEight.
                    if (!firstSyncDisabled) {
                        editText2.setText(editable.toString());
                        CornerDialog.this.radiusEight = CornerDialog.this.radiusSeven;
                    }
                    // Second sync fills fields one, three and five with this field's text and
                    // radiusSeven, and fields two, four and six with field eight's text and
                    // radiusEight. For example, typing 25 with both syncs on sets all eight fields
                    // and radii to 25.
                    if (!secondSyncDisabled) {
                        editText3.setText(editable.toString());
                        radiusOne = radiusSeven;
                        editText4.setText(editText2.getText().toString());
                        radiusTwo = radiusEight;
                        editText5.setText(editable.toString());
                        radiusThree = radiusSeven;
                        editText6.setText(editText2.getText().toString());
                        radiusFour = radiusEight;
                        editText7.setText(editable.toString());
                        radiusFive = radiusSeven;
                        editText8.setText(editText2.getText().toString());
                        radiusSix = radiusEight;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
        } else {
            // Drops the watcher added on the last focus gain, which watcherSeven holds.
            editText.removeTextChangedListener(this.watcherSeven);
        }
    }

    /**
     * Counterpart of attachWatcherSeven for the pair's second field: field eight is editText,
     * field seven is editText2, and editText7 and editText8 are fields five and six.
     */
    private void attachWatcherEight(final EditText editText, final EditText editText2, final EditText editText3, final EditText editText4, final EditText editText5, final EditText editText6, final EditText editText7, final EditText editText8, View view, boolean hasFocus) {
        if (hasFocus) {
            editText.addTextChangedListener(this.watcherEight = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    int value;
                    if (editable.toString().length() > 0) {
                        value = Integer.parseInt(editable.toString());
                    } else {
                        value = -1;
                    }
                    radiusEight = value;
                    // First sync pushes the text to field seven and radiusEight into radiusSeven.
                    if (!firstSyncDisabled) {
                        editText2.setText(editable.toString());
                        CornerDialog.this.radiusSeven = CornerDialog.this.radiusEight;
                    }
                    // Fields one, three and five take field seven's text and radiusSeven, and
                    // fields two, four and six take this field's text and radiusEight. Each pair
                    // keeps its own odd/even split even when the first sync is off.
                    if (!secondSyncDisabled) {
                        editText3.setText(editText2.getText().toString());
                        radiusOne = radiusSeven;
                        editText4.setText(editable.toString());
                        radiusTwo = radiusEight;
                        editText5.setText(editText2.getText().toString());
                        radiusThree = radiusSeven;
                        editText6.setText(editable.toString());
                        radiusFour = radiusEight;
                        editText7.setText(editText2.getText().toString());
                        radiusFive = radiusSeven;
                        editText8.setText(editable.toString());
                        radiusSix = radiusEight;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
        } else {
            editText.removeTextChangedListener(this.watcherEight);
        }
    }

    /**
     * Writes each remembered radius back into its field. A value of 0 or more appears as its
     * decimal text and a negative one as empty text, so a cleared field (-1) comes back blank and
     * the default shows as "70". If a focused field has its watcher attached, setting that field's
     * text runs the watcher and mirrors the value according to the sync flags.
     */
    @SuppressLint({"SetTextI18n"})
    void fillFields() {
        EditText editText = (EditText) this.layout.findViewById(R.id.corner_field_one);
        if (this.radiusOne >= 0) {
            editText.setText(this.radiusOne + "");
        } else {
            editText.setText("");
        }
        EditText editText2 = (EditText) this.layout.findViewById(R.id.corner_field_two);
        if (this.radiusTwo >= 0) {
            editText2.setText(this.radiusTwo + "");
        } else {
            editText2.setText("");
        }
        EditText editText3 = (EditText) this.layout.findViewById(R.id.corner_field_three);
        if (this.radiusThree >= 0) {
            editText3.setText(this.radiusThree + "");
        } else {
            editText3.setText("");
        }
        EditText editText4 = (EditText) this.layout.findViewById(R.id.corner_field_four);
        if (this.radiusFour >= 0) {
            editText4.setText(this.radiusFour + "");
        } else {
            editText4.setText("");
        }
        EditText editText5 = (EditText) this.layout.findViewById(R.id.corner_field_five);
        if (this.radiusFive >= 0) {
            editText5.setText(this.radiusFive + "");
        } else {
            editText5.setText("");
        }
        EditText editText6 = (EditText) this.layout.findViewById(R.id.corner_field_six);
        if (this.radiusSix >= 0) {
            editText6.setText(this.radiusSix + "");
        } else {
            editText6.setText("");
        }
        EditText editText7 = (EditText) this.layout.findViewById(R.id.corner_field_seven);
        if (this.radiusSeven >= 0) {
            editText7.setText(this.radiusSeven + "");
        } else {
            editText7.setText("");
        }
        EditText editText8 = (EditText) this.layout.findViewById(R.id.corner_field_eight);
        if (this.radiusEight >= 0) {
            editText8.setText(this.radiusEight + "");
        } else {
            editText8.setText("");
        }
    }

    /**
     * Dismisses dialog 15 without reading the fields; the radius values typed so far stay on this
     * object and reappear through fillFields the next time createDialog runs.
     */
    private void cancel(View view) {
        this.host.dismissDialog(15);
    }

    /**
     * createDialog passes field two as editText, field one as editText2, and fields three to eight
     * in order.
     */
    private void attachWatcherTwo(final EditText editText, final EditText editText2, final EditText editText3, final EditText editText4, final EditText editText5, final EditText editText6, final EditText editText7, final EditText editText8, View view, boolean hasFocus) {
        if (hasFocus) {
            editText.addTextChangedListener(this.watcherTwo = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    int value;
                    // An empty field is recorded as -1, which fillFields later turns back into
                    // blank text; any other text is parsed as a decimal int.
                    if (editable.toString().length() > 0) {
                        value = Integer.parseInt(editable.toString());
                    } else {
                        value = -1;
                    }
                    radiusTwo = value;
                    // First sync sets field one to the same text and radiusOne to the new
                    // radiusTwo.
                    if (!firstSyncDisabled) {
                        editText2.setText(editable.toString());
                        CornerDialog.this.radiusOne = CornerDialog.this.radiusTwo;
                    }
                    // Second sync copies field one's text and radiusOne to fields three, five and
                    // seven, and this field's text and radiusTwo to fields four, six and eight.
                    // With the first sync off and field one at 40, typing 9 gives 40 in the odd
                    // fields and 9 in the even ones.
                    if (!secondSyncDisabled) {
                        editText3.setText(editText2.getText().toString());
                        radiusThree = radiusOne;
                        editText4.setText(editable.toString());
                        radiusFour = radiusTwo;
                        editText5.setText(editText2.getText().toString());
                        radiusFive = radiusOne;
                        editText6.setText(editable.toString());
                        radiusSix = radiusTwo;
                        editText7.setText(editText2.getText().toString());
                        radiusSeven = radiusOne;
                        editText8.setText(editable.toString());
                        radiusEight = radiusTwo;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
        } else {
            editText.removeTextChangedListener(this.watcherTwo);
        }
    }

    /**
     * Field three is editText and its partner field four is editText2; createDialog then passes
     * fields one, two, five, six, seven and eight, so editText3 and editText4 here are fields one
     * and two.
     */
    private void attachWatcherThree(final EditText editText, final EditText editText2, final EditText editText3, final EditText editText4, final EditText editText5, final EditText editText6, final EditText editText7, final EditText editText8, View view, boolean hasFocus) {
        if (hasFocus) {
            editText.addTextChangedListener(this.watcherThree = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    int value;
                    if (editable.toString().length() > 0) {
                        value = Integer.parseInt(editable.toString());
                    } else {
                        value = -1;
                    }
                    radiusThree = value;
                    // First sync copies the text to field four and radiusThree to radiusFour.
                    if (!firstSyncDisabled) {
                        editText2.setText(editable.toString());
                        CornerDialog.this.radiusFour = CornerDialog.this.radiusThree;
                    }
                    // Second sync gives fields one, five and seven this field's text and
                    // radiusThree, and fields two, six and eight field four's text and radiusFour.
                    if (!secondSyncDisabled) {
                        editText3.setText(editable.toString());
                        radiusOne = radiusThree;
                        editText4.setText(editText2.getText().toString());
                        radiusTwo = radiusFour;
                        editText5.setText(editable.toString());
                        radiusFive = radiusThree;
                        editText6.setText(editText2.getText().toString());
                        radiusSix = radiusFour;
                        editText7.setText(editable.toString());
                        radiusSeven = radiusThree;
                        editText8.setText(editText2.getText().toString());
                        radiusEight = radiusFour;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
        } else {
            editText.removeTextChangedListener(this.watcherThree);
        }
    }

    /**
     * Field four is editText and field three is editText2, followed by fields one, two, five, six,
     * seven and eight, the same order as in attachWatcherThree.
     */
    private void attachWatcherFour(final EditText editText, final EditText editText2, final EditText editText3, final EditText editText4, final EditText editText5, final EditText editText6, final EditText editText7, final EditText editText8, View view, boolean hasFocus) {
        if (hasFocus) {
            editText.addTextChangedListener(this.watcherFour = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    int value;
                    if (editable.toString().length() > 0) {
                        value = Integer.parseInt(editable.toString());
                    } else {
                        value = -1;
                    }
                    radiusFour = value;
                    // First sync writes this text into field three and radiusFour into
                    // radiusThree.
                    if (!firstSyncDisabled) {
                        editText2.setText(editable.toString());
                        CornerDialog.this.radiusThree = CornerDialog.this.radiusFour;
                    }
                    // Fields one, five and seven get field three's text and radiusThree; fields
                    // two, six and eight get this field's text and radiusFour.
                    if (!secondSyncDisabled) {
                        editText3.setText(editText2.getText().toString());
                        radiusOne = radiusThree;
                        editText4.setText(editable.toString());
                        radiusTwo = radiusFour;
                        editText5.setText(editText2.getText().toString());
                        radiusFive = radiusThree;
                        editText6.setText(editable.toString());
                        radiusSix = radiusFour;
                        editText7.setText(editText2.getText().toString());
                        radiusSeven = radiusThree;
                        editText8.setText(editable.toString());
                        radiusEight = radiusFour;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
        } else {
            editText.removeTextChangedListener(this.watcherFour);
        }
    }

    /**
     * Reached only through onFirstFieldFocusChanged. editText is the watched field and editText2
     * its partner. The radius updates below treat editText3 to editText8 as fields three to eight
     * in that order.
     */
    private void attachWatcherOne(final EditText editText, final EditText editText2, final EditText editText3, final EditText editText4, final EditText editText5, final EditText editText6, final EditText editText7, final EditText editText8, View view, boolean hasFocus) {
        if (hasFocus) {
            editText.addTextChangedListener(this.watcherOne = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    int value;
                    if (editable.toString().length() > 0) {
                        value = Integer.parseInt(editable.toString());
                    } else {
                        value = -1;
                    }
                    radiusOne = value;
                    // First sync makes the partner show the same text and sets radiusTwo equal to
                    // radiusOne.
                    if (!firstSyncDisabled) {
                        editText2.setText(editable.toString());
                        CornerDialog.this.radiusTwo = CornerDialog.this.radiusOne;
                    }
                    // Second sync writes this field's text to editText3, editText5 and editText7,
                    // and the partner's text to editText4, editText6 and editText8. It sets
                    // radiusThree, radiusFive and radiusSeven from radiusOne, and radiusFour,
                    // radiusSix and radiusEight from radiusTwo.
                    if (!secondSyncDisabled) {
                        editText3.setText(editable.toString());
                        radiusThree = radiusOne;
                        editText4.setText(editText2.getText().toString());
                        radiusFour = radiusTwo;
                        editText5.setText(editable.toString());
                        radiusFive = radiusOne;
                        editText6.setText(editText2.getText().toString());
                        radiusSix = radiusTwo;
                        editText7.setText(editable.toString());
                        radiusSeven = radiusOne;
                        editText8.setText(editText2.getText().toString());
                        radiusEight = radiusTwo;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
        } else {
            editText.removeTextChangedListener(this.watcherOne);
        }
    }

    /**
     * Field five is editText and field six is editText2, then fields one to four, seven and eight,
     * so editText5 and editText6 here are fields three and four.
     */
    private void attachWatcherFive(final EditText editText, final EditText editText2, final EditText editText3, final EditText editText4, final EditText editText5, final EditText editText6, final EditText editText7, final EditText editText8, View view, boolean hasFocus) {
        if (hasFocus) {
            editText.addTextChangedListener(this.watcherFive = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    int value;
                    if (editable.toString().length() > 0) {
                        value = Integer.parseInt(editable.toString());
                    } else {
                        value = -1;
                    }
                    radiusFive = value;
                    // First sync sets field six to this text and radiusSix to radiusFive.
                    if (!firstSyncDisabled) {
                        editText2.setText(editable.toString());
                        CornerDialog.this.radiusSix = CornerDialog.this.radiusFive;
                    }
                    // Fields one, three and seven take this text and radiusFive; fields two, four
                    // and eight take field six's text and radiusSix.
                    if (!secondSyncDisabled) {
                        editText3.setText(editable.toString());
                        radiusOne = radiusFive;
                        editText4.setText(editText2.getText().toString());
                        radiusTwo = radiusSix;
                        editText5.setText(editable.toString());
                        radiusThree = radiusFive;
                        editText6.setText(editText2.getText().toString());
                        radiusFour = radiusSix;
                        editText7.setText(editable.toString());
                        radiusSeven = radiusFive;
                        editText8.setText(editText2.getText().toString());
                        radiusEight = radiusSix;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            });
        } else {
            editText.removeTextChangedListener(this.watcherFive);
        }
    }

    /**
     * A checked box means syncing is on, so the flag stores the inverse. The listener runs only on
     * a change, not on registration, so the flag keeps its initial false (sync on) until the box
     * is toggled.
     */
    private void onFirstSyncToggled(CompoundButton compoundButton, boolean isChecked) {
        this.firstSyncDisabled = !isChecked;
    }

    /**
     * The same inversion applies to the second box, which controls mirroring into the other pairs.
     */
    private void onSecondSyncToggled(CompoundButton compoundButton, boolean isChecked) {
        this.secondSyncDisabled = !isChecked;
    }

    /**
     * Inflates the layout with no parent, wraps it in a dialog, fills the fields, then wires the
     * listeners, and returns the dialog without showing it. fillFields runs before any focus
     * listener is set, so its setText calls run no watcher.
     */
    @SuppressLint({"ObsoleteSdkInt"})
    Dialog createDialog() {
        this.layout = (RelativeLayout) this.host.getLayoutInflater().inflate(this.layoutId, null);
        Dialog dialog;
        // Platform levels below 11 get DialogFactory's translucent variant and later ones its
        // themed variant; both receive the same layout.
        if (Build.VERSION.SDK_INT < 11) {
            dialog = DialogFactory.createTranslucentDialog(this.host, this.layout);
        } else {
            dialog = DialogFactory.createThemedDialog(this.host, this.layout);
        }
        fillFields();
        EditText editText = (EditText) this.layout.findViewById(R.id.corner_field_one);
        EditText editText2 = (EditText) this.layout.findViewById(R.id.corner_field_two);
        EditText editText3 = (EditText) this.layout.findViewById(R.id.corner_field_three);
        EditText editText4 = (EditText) this.layout.findViewById(R.id.corner_field_four);
        EditText editText5 = (EditText) this.layout.findViewById(R.id.corner_field_five);
        EditText editText6 = (EditText) this.layout.findViewById(R.id.corner_field_six);
        EditText editText7 = (EditText) this.layout.findViewById(R.id.corner_field_seven);
        EditText editText8 = (EditText) this.layout.findViewById(R.id.corner_field_eight);

        // The first field uses a FocusListener object built from all eight fields. The other seven
        // use lambdas that reorder the fields so each attach method receives its own field first
        // and its partner second.
        editText.setOnFocusChangeListener(new FocusListener(this, editText, editText2, editText3, editText4, editText5, editText6, editText7, editText8));
        editText2.setOnFocusChangeListener((view, hasFocus) -> CornerDialog.this.attachWatcherTwo(editText2, editText, editText3, editText4, editText5, editText6, editText7, editText8, view, hasFocus));
        editText3.setOnFocusChangeListener((view, hasFocus) -> CornerDialog.this.attachWatcherThree(editText3, editText4, editText, editText2, editText5, editText6, editText7, editText8, view, hasFocus));
        editText4.setOnFocusChangeListener((view, hasFocus) -> CornerDialog.this.attachWatcherFour(editText4, editText3, editText, editText2, editText5, editText6, editText7, editText8, view, hasFocus));
        editText5.setOnFocusChangeListener((view, hasFocus) -> CornerDialog.this.attachWatcherFive(editText5, editText6, editText, editText2, editText3, editText4, editText7, editText8, view, hasFocus));
        editText6.setOnFocusChangeListener((view, hasFocus) -> CornerDialog.this.attachWatcherSix(editText6, editText5, editText, editText2, editText3, editText4, editText7, editText8, view, hasFocus));
        // Fields seven and eight lead here, with fields one to six after, matching how
        // attachWatcherSeven and attachWatcherEight use their parameters.
        editText7.setOnFocusChangeListener((view, hasFocus) -> CornerDialog.this.attachWatcherSeven(editText7, editText8, editText, editText2, editText3, editText4, editText5, editText6, view, hasFocus));
        editText8.setOnFocusChangeListener((view, hasFocus) -> CornerDialog.this.attachWatcherEight(editText8, editText7, editText, editText2, editText3, editText4, editText5, editText6, view, hasFocus));
        ((CheckBox) this.layout.findViewById(R.id.corner_sync_first)).setOnCheckedChangeListener((button, isChecked) -> CornerDialog.this.onFirstSyncToggled(button, isChecked));
        ((CheckBox) this.layout.findViewById(R.id.corner_sync_second)).setOnCheckedChangeListener((button, isChecked) -> CornerDialog.this.onSecondSyncToggled(button, isChecked));
        ((Button) this.layout.findViewById(R.id.corner_cancel)).setOnClickListener(view -> CornerDialog.this.cancel(view));
        ((Button) this.layout.findViewById(R.id.corner_apply)).setOnClickListener(new ApplyClickListener(this, editText, editText2, editText3, editText4, editText5, editText6, editText7, editText8));
        // The listeners capture the EditText instances from this inflation, so a later
        // createDialog call builds a fresh layout with its own listeners.
        return dialog;
    }
}

/* Stand-in for the card page script, written for the tests: the functions the app calls on the page. */
var Amboss = Amboss || {};
Amboss.LearningCard = {
    sectionContents: function () {
        return document.querySelectorAll('.section .section-content');
    },
    closeAllSections: function () {
        var list = this.sectionContents();
        for (var i = 0; i < list.length; i++) { list[i].style.display = 'none'; }
    },
    openAllSections: function () {
        var list = this.sectionContents();
        for (var i = 0; i < list.length; i++) { list[i].style.display = ''; }
    },
    highlight: function (on) {
        if (on) { document.body.classList.add('highlight-on'); } else { document.body.classList.remove('highlight-on'); }
    },
    setFontSize: function (px) {
        if (document.body) { document.body.style.fontSize = px + 'px'; }
    },
    scrollToElement: function (id) {
        var el = document.getElementById(id);
        if (!el) { return; }
        var content = el.querySelector('.section-content');
        if (content) { content.style.display = ''; }
        el.scrollIntoView();
    }
};
document.addEventListener('DOMContentLoaded', function () {
    if (window.android) { window.android.init(); }
});

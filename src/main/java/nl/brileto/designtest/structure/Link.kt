package nl.brileto.designtest.structure

// A link that a widget opens
class Link(val url: String) {
	companion object {
		fun applyString(url: String): Link = Link(url)
	}
}
